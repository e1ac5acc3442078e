/*
 * Contract for appwall ad sections. It covers loading one section or all of them, reporting banner
 * clicks and shows, and forcing a refresh. Loaded sections reach a listener delivered through a
 * DataManager callback, and the list may be null.
 */
package ru.pelraro.logic.mytarget;

import androidx.annotation.Nullable;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

import ru.pelraro.logic.content.DataManager;
import ru.pelraro.ui.fragments.adapter.MyTargetSection;

public interface MyTargetAdsManager {
    void refresh();
    void handleBannerClick(int position, NativeAppwallBanner banner);
    void handleBannerShow(int position, NativeAppwallBanner banner);
    void loadSection(int position, DataManager.Callback<LoadAdsListener> callback);
    void loadAllSections(DataManager.Callback<LoadAdsListener> callback);

    interface LoadAdsListener {
        void onAdsLoaded(@Nullable List<MyTargetSection> sections);
    }
}
