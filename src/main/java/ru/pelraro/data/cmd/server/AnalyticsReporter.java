/*
 * Turns each ad-config parse outcome reported through Reportable.Visitor into an analytics event.
 * Every callback builds an ordered map of string parameters and passes it, with a fixed event
 * name, to the event logger got from the held context. Nothing is logged when that context is a
 * DummyContext. Start, empty data, no banners and both exception kinds share the AdJsonReceive
 * event names and differ by their "status" value, while banner and provider failures have their
 * own event names. The context is the only state kept, so the callbacks need no particular call
 * order.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.server.parser.AdvertisingParser;
import ru.pelraro.data.cmd.server.parser.adparsefail.Reportable;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.Advertising;

public class AnalyticsReporter implements Reportable.Visitor {

    private final Context context;

    public AnalyticsReporter(Context context) {
        this.context = context;
    }

    /**
     * Every report method reads the context through this getter rather than the field directly.
     */
    @Keep
    public Context getContext() {
        return context;
    }

    @Override
    @Analytics
    public void onException(Throwable exception) {
        final Context context = getContext();
        // LinkedHashMap keeps parameters in insertion order, so they reach the logger in the order
        // they are put.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("invalid"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AdJsonReceive_Error", params);
        }
    }

    @Override
    @Analytics
    public void onFatalException(Throwable exception) {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("wrongformat"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AdJsonReceive_Error", params);
        }
    }

    @Override
    public void onBannerFailed(int position, int mediation, Advertising.Type type) {
        // A null type throws NullPointerException here, because equals is called on it.
        if (type.equals(Advertising.Type.INTERSTITIAL)) {
            // Interstitial and banner failures log the same event name; the only difference is
            // that interstitials carry no "position" parameter.
            reportInterstitialNoAdSource(mediation, type);
        } else {
            reportBannerNoAdSource(position, mediation, type);
        }
    }

    @Analytics
    private void reportInterstitialNoAdSource(@Analytics.Param int mediation, @Analytics.Param Advertising.Type type) {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("mediation", String.valueOf(mediation));
        params.put("type", String.valueOf(type));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AdRb_Receive_noadsource_Error", params);
        }
    }

    @Analytics
    private void reportBannerNoAdSource(@Analytics.Param int position, @Analytics.Param int mediation,
            @Analytics.Param Advertising.Type type) {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("position", String.valueOf(position));
        params.put("mediation", String.valueOf(mediation));
        params.put("type", String.valueOf(type));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AdRb_Receive_noadsource_Error", params);
        }
    }

    @Override
    @Analytics
    public void onProviderFailed(@Analytics.Param int banner, @Analytics.Param Advertising.Type type,
            @Analytics.Param AdsProvider.Type name, @Analytics.Param String quantity) {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        // The banner argument is sent under the "position" key, matching the key used by the
        // banner report.
        params.put("position", String.valueOf(banner));
        params.put("type", String.valueOf(type));
        params.put("adSource", String.valueOf(name));
        // String.valueOf on a null quantity yields the text "null", so the parameter is always
        // present.
        params.put("quantity", String.valueOf(quantity));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("rb_server_carousel_cards_Error", params);
        }
    }

    @Override
    @Analytics
    public void onNoData() {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("empty"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AdJsonReceive_Error", params);
        }
    }

    @Override
    @Analytics
    public void onStart() {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        // Start of parsing is the one case that logs the non-error event, with status "success".
        params.put("status", String.valueOf("success"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AdJsonReceive_Event", params);
        }
    }

    @Override
    @Analytics
    public void onNoBanners(AdvertisingParser.NoBannersException exception, @Analytics.Param String type) {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("nobanners"));
        // The name from the callback is sent as "AdJsonName"; the exception argument is not
        // logged.
        params.put("AdJsonName", String.valueOf(type));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AdJsonReceive_Error", params);
        }
    }
}
