/*
 * Binds the account chooser header: a horizontal carousel of account avatars, the current login
 * and name, an add-account button and a logout option. The presenter is built in a field
 * initializer, so it exists as soon as the object is constructed. initHeader must run before
 * refreshAccounts, because refreshAccounts uses the lateinit accountLabelView. Loaded accounts
 * arrive in showAccounts and go to the adapter together with the measured width. Item taps come
 * back through onAccountSelected and are handed to the presenter.
 */
package ru.pelraro.ui.account

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.my.mail.R
import java.util.LinkedHashMap
import ru.pelraro.MailApplication
import ru.pelraro.accessevent.AccessProcessorState
import ru.pelraro.accessevent.Lifecycle
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.ui.AccountSelectionListener
import ru.pelraro.ui.NavDrawerResolver
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.ViewNavigator
import ru.pelraro.ui.account.label.AccountLabelPresenter
import ru.pelraro.ui.account.label.AccountLabelView
import ru.pelraro.ui.dialogs.ExitDialog
import ru.pelraro.ui.fragments.adapter.AccountsAdapter
import ru.pelraro.ui.fragments.adapter.AccountsDecorator
import ru.pelraro.ui.fragments.adapter.CarouselLayoutManager
import ru.pelraro.ui.fragments.adapter.OnItemClickListenerComposite
import ru.pelraro.ui.fragments.adapter.OptionItemInfoFactoryCreator
import ru.pelraro.ui.fragments.adapter.OptionsAdapter
import ru.pelraro.ui.fragments.adapter.ProfileWrapper
import ru.pelraro.ui.fragments.adapter.SnappyRecyclerHelper
import ru.pelraro.ui.fragments.mailbox.CopyToClipboardListener
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.util.DisplayUtils
import ru.pelraro.utils.runIfBothNonNull

open class AccountChooserView(
    val context: Context,
    open val fragment: Fragment,
    val activity: FragmentActivity,
    private val presenterFactory: PresenterFactory,
    private val lifecycle: Lifecycle,
    private val accessProcessorState: AccessProcessorState,
    accountSelectionListener: AccountSelectionListener,
    private val errorDelegate: AccessibilityErrorDelegate,
    private val navigator: ViewNavigator,
    private val navDrawerResolver: NavDrawerResolver
) : AccountChooserPresenter.View,
    AccountLabelPresenter.View,
    OnItemClickListenerComposite<MailboxProfile> {

    protected lateinit var accountsRecycler: RecyclerView
    private var loginView: TextView? = null
    private var accountNameView: TextView? = null
    private lateinit var accountLabelView: AccountLabelView

    /**
     * These open members may be replaced by subclasses; createSnapHelper and setupAccountsRecycler
     * read them, so overrides must be ready before initHeader runs.
     */
    open val itemDecoration: RecyclerView.ItemDecoration = AccountsDecorator()
    open val layoutManager: LinearLayoutManager =
        CarouselLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    open val accountsAdapter: AccountsAdapter = AccountsAdapter(context, this)

    /**
     * Built while this object is still being constructed, with this instance passed as the view.
     */
    private val presenter = presenterFactory.createAccountChooserPresenter(
        this,
        accountSelectionListener,
        lifecycle,
        accessProcessorState,
        errorDelegate,
        context
    )

    fun resetPresenter() {
        presenter.resetActiveLogin()
    }

    /**
     * Takes the inflated header. The login and name views are nullable, so if an id is missing
     * only that text is skipped.
     */
    open fun initHeader(header: View) {
        loginView = header.findViewById(R.id.current_account_login)
        accountNameView = header.findViewById(R.id.current_account_name)
        accountLabelView = AccountLabelView(
            root = this,
            presenterFactory = presenterFactory,
            lifecycle = lifecycle,
            accessProcessorState = accessProcessorState,
            errorDelegate = errorDelegate,
        )
        setupAccountsRecycler(header)
    }

    open fun createSnapHelper(): SnapHelper {
        return SnappyRecyclerHelper(layoutManager, accountsAdapter)
    }

    /**
     * Fragment-manager tag under which logout shows the exit dialog.
     */
    private val dialogTag = "ExitDialog"

    /**
     * Subclasses must call this, because it assigns the lateinit accountsRecycler.
     */
    @CallSuper
    open fun setupAccountsRecycler(header: View) {
        accountsRecycler = header.findViewById(R.id.accounts_recycler)
        accountsRecycler.layoutManager = layoutManager
        // With no item animator, adapter updates redraw items without change animations.
        accountsRecycler.itemAnimator = null
        accountsRecycler.addItemDecoration(itemDecoration)
        accountsRecycler.adapter = accountsAdapter
        // The snap helper is attached only after the layout manager and adapter are set, since it
        // works through both.
        val helper = createSnapHelper()
        helper.attachToRecyclerView(accountsRecycler)
    }

    /**
     * Prefers the fragment view's laid-out width. Before layout (width 0) or with no view, it
     * falls back to the display width; for example, a 1080-pixel-wide screen gives 1080.
     */
    open fun getViewWidth(): Int {
        val view = fragment.view
        if (view != null && view.width > 0) {
            return view.width
        }
        val displaySize = DisplayUtils.getDisplaySize(context)
        return displaySize.x
    }

    override fun showAccountLabel(
        login: String,
        firstname: String?,
        lastname: String?
    ) {
        // Null or empty name parts are dropped. For example, (null, "Smith") gives "Smith", and
        // two empty parts give "", which setAccountInfo hides.
        setAccountInfo(login, joinNames(firstname, lastname))
    }

    open fun setAccountInfo(login: String, fullName: String) {
        loginView?.text = login
        accountNameView?.text = fullName
        // GONE rather than INVISIBLE, so an empty name takes no space under the login.
        accountNameView?.visibility = if (fullName.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun joinNames(firstname: String?, lastname: String?): String {
        val names: MutableList<String> = mutableListOf()
        if (firstname != null && firstname.isNotEmpty()) {
            names.add(firstname)
        }
        if (lastname != null && lastname.isNotEmpty()) {
            names.add(lastname)
        }
        // Parts are joined with a single space, in first-then-last order.
        return TextUtils.join(" ", names)
    }

    fun resetAvatars() {
        clearAvatars()
    }

    fun refreshAccounts() {
        presenter.loadAccounts()
        // Requires initHeader first, since accountLabelView is lateinit.
        accountLabelView.onChooserShown()
    }

    open fun clearAvatars() {
        // Only the avatar at the adapter's active index is reset to the color_bg_secondary
        // resource, and only if that item is currently laid out. Items that are not laid out are
        // left unchanged.
        runIfBothNonNull(accountsAdapter, layoutManager) { adapter, layoutManager ->
            layoutManager.findViewByPosition(adapter.getActiveIndex())?.let { firstVisibleView ->
                firstVisibleView.findViewById<ImageView>(R.id.account_avatar)
                    ?.let { imageView ->
                        imageView.setImageResource(R.color.color_bg_secondary)
                    }
            }
        }
    }

    override fun onAccountSelected(item: MailboxProfile?, container: View?) {
        // A null item is ignored.
        item?.let {
            presenter.selectAccount(it)
        }
    }

    override fun onCopyLoginClicked(profile: MailboxProfile?, view: View?) {
        // The login may be null here. It is copied under the email clipboard label with the email
        // toast text, and then the drawer closes.
        CopyToClipboardListener(
            R.string.clipboard_label_email,
            profile?.login,
            R.string.copied_to_clipboard_toast_email
        ).copyToClipboard(context)
        navDrawerResolver.closeNavigationDrawer()
    }

    override fun showLoadError() {
        // A cancelled load navigates up rather than showing a message.
        navigator.navigateUp()
    }

    override fun showAccounts(accounts: List<ProfileWrapper>, activeLogin: String) {
        val viewWith = getViewWidth()
        // The adapter receives the accounts, the active login and the current width from
        // getViewWidth.
        accountsAdapter.updateAccounts(accounts, activeLogin, viewWith)
    }

    /**
     * Asks the application's account manager wrapper to add an account, with a bundle marking the
     * request as coming from "Sidebar" and the activity as host.
     */
    protected fun startAddAccount() {
        (activity.applicationContext as MailApplication).accountManagerWrapper
            .let { accountManager ->
                val additionInfo = Bundle().apply {
                    putString(
                        "extra_login_from",
                        "Sidebar"
                    )
                }
                accountManager.addAccount(
                    "com.my.mail",
                    "ru.pelraro",
                    null,
                    additionInfo,
                    activity,
                    null,
                    null
                )
            }
    }

    /**
     * Logs the analytics event before starting the add-account flow.
     */
    private inner class AddAccountClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            trackAddAccountClick()
            startAddAccount()
        }
    }

    /**
     * The quit item's action does not log out directly; it opens the exit dialog.
     */
    fun createLogoutOption(): OptionsAdapter.OptionItemInfo {
        return OptionItemInfoFactoryCreator.create(context)
            .createQuitItem(Runnable { logout() })
    }

    private fun logout() {
        ExitDialog.newInstance().run {
            // The dialog targets the fragment with the LOGOUT request code, so its result goes to
            // that fragment.
            setTargetFragment(fragment, RequestCode.LOGOUT.id())
            show(this@AccountChooserView.activity.supportFragmentManager, dialogTag)
        }
    }

    fun initAddAccountButton(header: View) {
        header.findViewById<ImageView>(R.id.request_add_acc_btn).apply {
            setImageDrawable(context.getDrawable(R.drawable.ic_add))
            setOnClickListener(AddAccountClickListener())
        }
    }

    @Analytics
    protected fun trackAddAccountClick() {
        val params = LinkedHashMap<String, String>()
        // With a DummyContext nothing is logged. Otherwise the event is sent with an empty
        // parameter map.
        if (context is DummyContext) {
            return
        }
        AnalyticsLogger.getEventLogger(context).logEvent(
            "FolderList_New_Account_Click_Action",
            params
        )
    }
}
