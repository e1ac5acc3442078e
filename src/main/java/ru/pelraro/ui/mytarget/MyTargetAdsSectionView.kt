/*
 * Fragment-side view for the cross-promotion ad sections. It builds the presenter through the
 * factory, forwards banner clicks and promo requests to it, and gets sections and navigation calls
 * back from it. Loaded sections go straight to the listener, and promo slots open
 * AllAppsPromoActivity with the slot and title as extras. Ads are requested only from refreshAds,
 * and only when both the user setting and a resource switch allow them.
 */
package ru.pelraro.ui.mytarget

import android.content.Intent

import androidx.fragment.app.Fragment

import com.my.mail.R

import ru.pelraro.accessevent.ExtendedAccessorComponent
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.ui.AllAppsPromoActivity
import ru.pelraro.ui.ViewNavigator
import ru.pelraro.ui.fragments.adapter.AppWallBanner
import ru.pelraro.ui.fragments.adapter.MyTargetSection
import ru.pelraro.ui.fragments.adapter.MyTargetSectionsAdapter
import ru.pelraro.ui.fragments.mailbox.MyTargetAdsListener
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity
import ru.pelraro.ui.mytarget.presenter.MyTargetAdsPresenter

class MyTargetAdsSectionView(
    private val fragment: Fragment,
    accessorComponent: ExtendedAccessorComponent,
    private val navigator: ViewNavigator,
    presenterFactory: PresenterFactory,
    errorDelegate: AccessibilityErrorDelegate,
    private val listener: MyTargetAdsListener
) : MyTargetAdsPresenter.View {

    /**
     * Declared before the presenter because the presenter's constructor receives it. The presenter
     * also receives this view while the view is still being constructed.
     */
    private val analytics: MyTargetAdsAnalytics = MyTargetAdsAnalytics(fragment.context)
    private val presenter: MyTargetAdsPresenter = presenterFactory.createMyTargetAdsPresenter(
        this, analytics, errorDelegate, accessorComponent, fragment.context
    )

    override fun showSections(sections: List<MyTargetSection>?) {
        listener.onSectionsLoaded(sections)
    }

    fun handleBannerClick(sectionsAdapter: MyTargetSectionsAdapter, banner: AppWallBanner, position: Int) {
        presenter.onBannerClicked(banner, position)
        // The adapter is told to redraw after the presenter has handled the click.
        sectionsAdapter.notifyDataSetChanged()
    }

    fun onPromoRequested(slot: Int, title: String) {
        presenter.openPromoSlot(slot, title)
    }

    override fun isNavigationAllowed(): Boolean {
        return navigator.isNavigateUpAllowed
    }

    override fun openPromoActivity(slot: Int, title: String) {
        // With no attached activity there is nothing to start the intent from, so the request is
        // dropped.
        val activity = fragment.activity ?: return
        val intent = Intent(activity, AllAppsPromoActivity::class.java)
                .putExtra("extra_slot", slot)
                .putExtra("extra_title", title)
        fragment.activity?.startActivity(intent)
    }

    fun refreshAds() {
        if (isAdsEnabled) {
            presenter.requestCrossPromo()
        }
    }

    private val isAdsEnabled: Boolean
        get() = BaseSettingsActivity.isAdsEnabled(fragment.activity) && fragment.resources.getBoolean(R.bool.adman_enable)
}
