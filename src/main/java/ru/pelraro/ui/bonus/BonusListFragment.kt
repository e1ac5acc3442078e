/*
 * Shows a list of bonus offers and switches among a progress spinner, the list, and an error or
 * empty panel, depending on the state the presenter passes to renderState. onAttach builds the
 * presenter from a PresenterFactory found through Locator and requires the host activity to
 * implement BonusClickListener. onViewCreated prepares the RecyclerView and asks the presenter to
 * load bonuses for the current mailbox context. The retry button repeats that load, and item
 * clicks go to the activity's openBonus. Each outcome and click also sends an analytics event
 * through AnalyticsLogger, unless the context is a DummyContext.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.presenter.BonusListPresenter
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

// Views of bonus_list_fragment by id, looked up on each access (in place of kotlinx.android.synthetic).
private val androidx.fragment.app.Fragment.retry_button get() = android.view.View::class.java.cast(view?.findViewById(R.id.retry_button))
private val androidx.fragment.app.Fragment.progress get() = android.view.View::class.java.cast(view?.findViewById(R.id.progress))
private val androidx.fragment.app.Fragment.bonus_recycler_view get() = androidx.recyclerview.widget.RecyclerView::class.java.cast(view?.findViewById(R.id.bonus_recycler_view))
private val androidx.fragment.app.Fragment.error_container get() = android.view.View::class.java.cast(view?.findViewById(R.id.error_container))
/**
 * Class.cast throws ClassCastException if the view found under one of these ids is not of the
 * requested type.
 */
private val androidx.fragment.app.Fragment.status_icon get() = android.widget.ImageView::class.java.cast(view?.findViewById(R.id.status_icon))
private val androidx.fragment.app.Fragment.error_title get() = android.widget.TextView::class.java.cast(view?.findViewById(R.id.error_title))
private val androidx.fragment.app.Fragment.error_description get() = android.widget.TextView::class.java.cast(view?.findViewById(R.id.error_description))

@LogConfig(logLevel = Level.D, logTag = "BonusListFragment")
class BonusListFragment : Fragment(), BonusListAdapter.ItemClickListener, BonusListPresenter.View {
    // Assigned in onAttach, so any use before the fragment is attached throws
    // UninitializedPropertyAccessException.
    private lateinit var presenter: BonusListPresenter
    // Created once per fragment instance, so it outlives view recreation and is reattached to each
    // new RecyclerView in setUpRecyclerView.
    private val adapter = BonusListAdapter(this)

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bonus_list_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val factory = Locator.from(context).locate(PresenterFactory::class.java)
        presenter = factory.createBonusListPresenter(this, context)
        // The presenter is already created when this runs, and the check throws
        // IllegalStateException if the activity lacks the callback interface.
        check(context is BonusClickListener) { "Activity must implement callback interface!" }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter and decoration are attached before the first load, so any state rendered
        // from that load finds the list ready.
        setUpRecyclerView()

        retry_button.setOnClickListener {
            // The mailbox context is fetched again on every retry click, not cached from the first
            // load.
            presenter.loadBonuses(CommonDataManager.from(context).mailboxContext)
            logRetryClicked()
        }

        presenter.loadBonuses(CommonDataManager.from(context).mailboxContext)
    }

    override fun onDestroyView() {
        // Detaches while the views still exist; after destruction every view lookup in this class
        // goes through getView and finds nothing.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onItemClick(item: Bonus, position: Int) {
        (activity as BonusClickListener).openBonus(item)
        logCardClicked(item.partner.name)
    }

    // Loading is matched by equality and the other states by type; any other state leaves the
    // views unchanged.
    override fun renderState(state: BonusListPresenter.State) {
        if (state == BonusListPresenter.State.Loading) {
            progress.visibility = View.VISIBLE
            bonus_recycler_view.visibility = View.GONE
            error_container.visibility = View.GONE
        } else if (state is BonusListPresenter.State.Success) {
            progress.visibility = View.GONE
            // A Success with zero items uses the error panel in its empty form; with, say, 3 items
            // the list is shown and logListViewed(3) is sent.
            if (state.list.isEmpty()) {
                error_container.visibility = View.VISIBLE
                bonus_recycler_view.visibility = View.GONE
                showEmptyState()
                logNoDiscountsError()
            } else {
                error_container.visibility = View.GONE
                bonus_recycler_view.visibility = View.VISIBLE
                adapter.setItems(state.list)
                logListViewed(state.list.size)
            }
        } else if (state is BonusListPresenter.State.Error) {
            progress.visibility = View.GONE
            bonus_recycler_view.visibility = View.GONE
            error_container.visibility = View.VISIBLE
            showErrorState()
            logNoInternetError()
        }
    }

    // Unlike showErrorState, this hides the retry button, since an empty result gives nothing to
    // retry.
    private fun showEmptyState() {
        // If the fragment is detached, context is null and the icon is set to a null drawable.
        status_icon.setImageDrawable(context?.getDrawable(R.drawable.ic_bonus_discounts))
        error_title.text = getText(R.string.bonus_offline_no_more_discounts)
        error_description.text = getText(R.string.bonus_offline_discounts_will_be_added_soon)
        retry_button.visibility = View.GONE
    }

    private fun showErrorState() {
        status_icon.setImageDrawable(context?.getDrawable(R.drawable.ic_bonus_error))
        error_title.text = getText(R.string.bonus_offline_failed_to_load_discounts)
        error_description.text = getText(R.string.bonus_offline_check_your_connection_or_try_again_later)
        retry_button.visibility = View.VISIBLE
    }

    private fun setUpRecyclerView() {
        bonus_recycler_view.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BonusListFragment.adapter

            // Both dimensions are read once here and captured by the decoration below.
            val firstCardMarginTop = resources.getDimensionPixelSize(R.dimen.bonus_offline_first_card_margin_top)
            val otherCardsMarginTop = resources.getDimensionPixelSize(R.dimen.bonus_offline_other_cards_margin_top)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State) {
                    // Adapter position 0 gets the first-card top margin; every other card, and a
                    // view with no adapter position (-1), gets the other-cards margin.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = firstCardMarginTop
                    } else {
                        outRect.top = otherCardsMarginTop
                    }
                }
            })
        }
    }

    @Analytics
    private fun logListViewed(@Analytics.Param bonusesCount: Int) {
        val ctx = context
        // The plain event goes out with no parameters; the account and count travel only with the
        // silent event, e.g. bonusesCount "3" for three items.
        val params = LinkedHashMap<String, String>()
        val silentParams = LinkedHashMap<String, String>()
        silentParams["account"] = getAccount().toString()
        silentParams["bonusesCount"] = bonusesCount.toString()
        // All logging is skipped when the context is a DummyContext.
        if (ctx !is DummyContext) {
            val logger = AnalyticsLogger.from(ctx)
            logger.logEvent("Bonus_Offline_Discounts_List_View", params)
            logger.logEventSilently("Bonus_Offline_Discounts_List_View", silentParams)
        }
    }

    @Analytics
    private fun logCardClicked(@Analytics.Param partner: String) {
        val ctx = context
        val params = LinkedHashMap<String, String>()
        val silentParams = LinkedHashMap<String, String>()
        // Same split as logListViewed: the account and partner name go only to the silent event.
        silentParams["account"] = getAccount().toString()
        silentParams["partner"] = partner.toString()
        if (ctx !is DummyContext) {
            val logger = AnalyticsLogger.from(ctx)
            logger.logEvent("Bonus_Offline_Card_Clicked_Action", params)
            logger.logEventSilently("Bonus_Offline_Card_Clicked_Action", silentParams)
        }
    }

    @Analytics
    private fun logRetryClicked() {
        // Retry, no-internet and no-discounts events carry an empty parameter map.
        val ctx = context
        val params = LinkedHashMap<String, String>()
        if (ctx !is DummyContext) {
            AnalyticsLogger.from(ctx).logEvent("Bonus_Offline_Retry_Clicked_Action", params)
        }
    }

    @Analytics
    private fun logNoInternetError() {
        val ctx = context
        val params = LinkedHashMap<String, String>()
        if (ctx !is DummyContext) {
            AnalyticsLogger.from(ctx).logEvent("Bonus_Offline_No_Internet_Error", params)
        }
    }

    @Analytics
    private fun logNoDiscountsError() {
        val ctx = context
        val params = LinkedHashMap<String, String>()
        if (ctx !is DummyContext) {
            AnalyticsLogger.from(ctx).logEvent("Bonus_Offline_No_Discounts_Error", params)
        }
    }

    @Keep
    private fun getAccount(): String {
        // The mailbox profile login is used as the account value in the silent analytics events.
        return CommonDataManager.from(context).mailboxContext.profile.login
    }

    // Must be implemented by the host activity, as enforced in onAttach and relied on by
    // onItemClick.
    interface BonusClickListener {
        fun openBonus(model: Bonus)
    }
}
