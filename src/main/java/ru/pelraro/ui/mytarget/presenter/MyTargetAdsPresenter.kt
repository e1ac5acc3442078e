/*
 * Contract between the cross-promotion ad view and its presenter. View shows sections and performs
 * navigation, Analytics records banner clicks, and the presenter is an EventOwner typed to itself.
 */
package ru.pelraro.ui.mytarget.presenter

import com.my.target.nativeads.banners.NativeAppwallBanner

import ru.pelraro.accessevent.EventOwner
import ru.pelraro.logic.mytarget.MyTargetAdsManager
import ru.pelraro.ui.fragments.adapter.AppWallBanner
import ru.pelraro.ui.fragments.adapter.MyTargetSection

interface MyTargetAdsPresenter : EventOwner<MyTargetAdsPresenter> {

    interface View {
        /**
         * Sections may be null here, while setSections takes only a non-null list.
         */
        fun showSections(sections: List<MyTargetSection>?)
        fun isNavigationAllowed(): Boolean
        fun openPromoActivity(slot: Int, title: String)
    }

    interface Analytics {
        fun trackBannerClick(banner: NativeAppwallBanner, position: Int, sectionId: Int)
    }

    fun openPromoSlot(slot: Int, title: String)
    fun setSections(sections: List<MyTargetSection>)
    fun onBannerClicked(banner: AppWallBanner, position: Int)
    fun requestCrossPromo()
    fun getAdsManager(): MyTargetAdsManager
    fun isViewNavigable(): Boolean
}
