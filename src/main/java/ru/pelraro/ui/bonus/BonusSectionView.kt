/*
 * Controls the bonus entry in the sidebar and its promo button, serving as both the view and the
 * analytics sink of a BonusSectionPresenter created during construction. bind builds the
 * BonusOptionSection, whose click logs and forwards to the presenter, registers it with the
 * SectionHolder, and wires the promo view. The presenter then calls back to highlight, expand or
 * collapse the section, show or animate away the promo, open BonusActivity or scroll to the
 * section. Before bind, the section, holder and promo fields are null and those callbacks do
 * nothing. destroy passes the teardown on to the presenter.
 */
package ru.pelraro.ui.bonus

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.view.View
import com.my.mail.R
import ru.pelraro.accessevent.AccessProcessorState
import ru.pelraro.accessevent.Lifecycle
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.ui.bonus.presenter.BonusSectionPresenter
import ru.pelraro.ui.fragments.adapter.BonusOptionSection
import ru.pelraro.ui.fragments.adapter.OptionItemInfoFactoryCreator
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.SectionHolder

class BonusSectionView(val context: Context,
                       private val activity: Activity,
                       private val sectionScroller: SectionScroller,
                       presenterFactory: PresenterFactory,
                       lifecycle: Lifecycle,
                       accessProcessorState: AccessProcessorState,
                       errorDelegate: AccessibilityErrorDelegate) : BonusSectionPresenter.Analytics, BonusSectionPresenter.View {

    /**
     * Passes this twice, once as the analytics interface and once as the view interface.
     */
    private val presenter = presenterFactory.createBonusSectionPresenter(this, this, lifecycle, accessProcessorState, errorDelegate, context)
    private var optionSection: BonusOptionSection? = null
    private var sectionHolder: SectionHolder? = null
    private var promoView: View? = null
    /**
     * Set while the scale-out animation runs, so repeated animatePromoOut calls do not start a
     * second animation.
     */
    private var animating = false

    fun bind(parentView: View, sectionHolder: SectionHolder) {
        this.sectionHolder = sectionHolder

        val info = OptionItemInfoFactoryCreator.create(context).createBonusItem(object : Runnable {
            override fun run() {
                // The highlight flag is read at click time; a missing section counts as not
                // highlighted.
                logSidebarClick(optionSection?.isHighlighted == true)
                presenter.onSectionClicked()
            }
        })
        optionSection = BonusOptionSection(context, info)

        // The new section is reported as selected right after creation.
        optionSection?.let { sectionHolder.onSectionSelected(it) }

        promoView = parentView.findViewById(R.id.promo_view)
        // If the parent layout has no promo_view, no listener is set and all later promo calls do
        // nothing.
        promoView?.setOnClickListener { presenter.onPromoClicked() }
    }

    fun destroy() {
        presenter.onDestroy()
    }

    fun notifyNewViewIfShown() {
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window.
        if (promoView?.isShown == true) {
            logSidebarNewView()
        }
    }

    fun hidePromo() {
        animatePromoOut()
    }

    override fun openBonuses() {
        // Marks the sidebar as the source of the opening.
        activity.startActivity(BonusActivity.createIntent(context, BonusActivity.Source.SIDEBAR))
    }

    override fun clearOptionHighlight() {
        optionSection?.isHighlighted = false
    }

    override fun showPromo(featurePromoInfo: BonusManager.PromoInfo) {
        // The two flags act independently: button false and icon true leaves the promo view as it
        // was but highlights the section. The view is only ever made visible here.
        if (featurePromoInfo.shouldPromoteWithPromoViewButton) {
            promoView?.visibility = View.VISIBLE
        }
        optionSection?.isHighlighted = featurePromoInfo.shouldPromoteWithIconInSidebar
        // The section is expanded whatever the flags say.
        optionSection?.let { section -> sectionHolder?.onSectionExpanded(section) }
    }

    override fun hidePromoAndSection() {
        promoView?.visibility = View.GONE
        optionSection?.let { section -> sectionHolder?.onSectionCollapsed(section) }
    }

    override fun animatePromoOut() {
        // Runs only when the promo view exists, is on screen and is not already animating; it
        // scales to zero over 200 ms.
        if (promoView != null && !animating && promoView!!.isShown) {
            animating = true
            promoView!!.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .setDuration(200)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                            /* nothing */
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // animating is cleared and the view hidden only when the animation
                            // ends.
                            animating = false
                            promoView?.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            /* nothing */
                        }

                        override fun onAnimationStart(animation: Animator) {
                            /* nothing */
                        }
                    })
                    .start()
        }
    }

    override fun scrollToBonus() {
        sectionScroller.scrollToSection()
    }

    @Analytics
    fun logSidebarClick(@Analytics.Param highlighted: Boolean) {
        val ctx = context
        val params = LinkedHashMap<String, String>()
        // Sends "true" or "false" depending on whether the section was highlighted when clicked.
        params["highlighted"] = highlighted.toString()
        if (ctx !is DummyContext) {
            AnalyticsLogger.from(ctx).logEvent("Bonus_Offline_Sidebar_Click_Action", params)
        }
    }

    @Analytics
    fun logSidebarNewView() {
        val ctx = context
        val params = LinkedHashMap<String, String>()
        if (ctx !is DummyContext) {
            AnalyticsLogger.from(ctx).logEvent("Bonus_Offline_Sidebar_New_View", params)
        }
    }

    @Analytics
    override fun logSidebarNewClicked() {
        val ctx = context
        val params = LinkedHashMap<String, String>()
        if (ctx !is DummyContext) {
            AnalyticsLogger.from(ctx).logEvent("Bonus_Offline_Sidebar_New_Clicked_Action", params)
        }
    }

    /**
     * Supplied by the owner to bring the bonus section into view when the presenter calls
     * scrollToBonus.
     */
    interface SectionScroller {
        fun scrollToSection()
    }
}
