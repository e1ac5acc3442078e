/*
 * Receives AppsFlyer attribution callbacks for the given context. Install conversion data is
 * logged at debug level and handed to Distributors.processConversionData together with the
 * context; the failure and app-open callbacks only write debug log lines.
 */
package ru.pelraro.util.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Arrays;
import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AppsFlyerListener")
public class AppsFlyerListener implements AppsFlyerConversionListener {
    private static final Log log = Log.getLog(AppsFlyerListener.class);
    private final Context context;

    public AppsFlyerListener(Context context) {
        this.context = context;
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        // The entry array is printed as a bracketed, comma-separated list, each entry in its own
        // toString form.
        log.d(String.format("onInstallConversionDataLoaded  : %s",
                Arrays.toString(conversionData.entrySet().toArray())));
        Distributors.processConversionData(context, conversionData);
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        // Distributors is not called here, so a failure applies no conversion data.
        log.d("error getting conversion data: " + errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        // Must be overriden
        log.d(String.format("onAppOpenAttribution  : %s",
                Arrays.toString(attributionData.entrySet().toArray())));
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        // Must be overriden
        log.d(String.format("onAttributionFailure : %s", errorMessage));
    }
}
