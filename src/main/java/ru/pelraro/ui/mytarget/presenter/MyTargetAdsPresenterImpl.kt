/*
 * Presenter for cross-promotion ad sections. It passes view requests straight through to the view,
 * records banner clicks before handing them to the ads manager, and starts loading by posting a
 * CrossPromoPresenterEvent through the accessor component. It holds no state beyond its
 * constructor arguments.
 */
package ru.pelraro.ui.mytarget.presenter

import android.content.Context

import com.facebook.network.connectionclass.ConnectionQuality

import java.util.concurrent.Callable

import ru.pelraro.accessevent.ExtendedAccessorComponent
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.logic.mytarget.MyTargetAdsManager
import ru.pelraro.logic.mytarget.MyTargetAdsManagerImpl
import ru.pelraro.ui.fragments.adapter.AppWallBanner
import ru.pelraro.ui.fragments.adapter.MyTargetSection
import ru.pelraro.ui.fragments.mailbox.CrossPromoPresenterEvent
import ru.pelraro.util.signal_indicator.SignalActionController

/**
 * @see ru.pelraro.logic.mytarget.MyTargetAdsManager
 */
class MyTargetAdsPresenterImpl(
        private val view: MyTargetAdsPresenter.View,
        private val analytics: MyTargetAdsPresenter.Analytics,
        private val errorDelegate: AccessibilityErrorDelegate,
        private val context: Context,
        override val accessorComponent: ExtendedAccessorComponent
) : MyTargetAdsPresenter {

    override fun onBannerClicked(banner: AppWallBanner, position: Int) {
        // Analytics gets the click first, with the section id taken from the wrapper, and then the
        // ads manager handles the same native banner.
        analytics.trackBannerClick(banner.appwallBanner, position, banner.sectionId)
        getAdsManager().handleBannerClick(banner.sectionId, banner.appwallBanner)
    }

    override fun openPromoSlot(slot: Int, title: String) {
        view.openPromoActivity(slot, title)
    }

    override fun requestCrossPromo() {
        // The callable is registered under ConnectionQuality.GOOD. It posts the event carrying
        // this presenter and returns null because its type is Void.
        SignalActionController.Builder<Void>(context)
                .putCallable(ConnectionQuality.GOOD, Callable<Void> { accessorComponent.postEvent(CrossPromoPresenterEvent(this@MyTargetAdsPresenterImpl)); null })
                .build().fetch()
    }

    override fun getAdsManager(): MyTargetAdsManager {
        // Fetched again from the context on every call rather than kept in a field.
        return MyTargetAdsManagerImpl.from(context)
    }

    override fun setSections(sections: List<MyTargetSection>) {
        view.showSections(sections)
    }

    override fun isViewNavigable(): Boolean {
        return view.isNavigationAllowed()
    }

    override val listener: MyTargetAdsPresenter
        get() = this

    override fun getErrorDelegate(): AccessibilityErrorDelegate = errorDelegate
}
