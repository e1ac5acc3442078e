/*
 * Sends a "FolderList_Action" analytics event for an appwall banner click, recording the banner
 * title, its ad position and its slot. The presenter calls trackBannerClick through its Analytics
 * interface. The event goes to the logger obtained for the context given at construction, and
 * nothing is logged when that context is a DummyContext.
 */
package ru.pelraro.ui.mytarget;

import android.content.Context;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.mytarget.presenter.MyTargetAdsPresenter;

public class MyTargetAdsAnalytics implements MyTargetAdsPresenter.Analytics {
    private final Context context;

    public MyTargetAdsAnalytics(Context context) {
        this.context = context;
    }

    @Override
    @Analytics
    public void trackBannerClick(@NotNull @Analytics.Param NativeAppwallBanner banner, @Analytics.Param int adPosition, @Analytics.Param int slot) {
        final Context context = getContext();
        // A LinkedHashMap keeps the insertion order, so the logger receives Action, App_name,
        // adPosition and slot in that order.
        Map<String, String> tracker = new LinkedHashMap<String, String>();
        tracker.put("Action", String.valueOf("App_Click"));
        tracker.put("App_name", String.valueOf(banner.getTitle()));
        tracker.put("adPosition", String.valueOf(adPosition));
        tracker.put("slot", String.valueOf(slot));
        // A DummyContext produces no event, although the parameter map is still built.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("FolderList_Action", tracker);
        }
    }

    public Context getContext() {
        return context;
    }
}
