/*
 * Handles an install broadcast that carries a "referrer" extra. It URL-decodes the extra, parses
 * it as a Uri and reads that Uri's own "referrer" query parameter. It then logs an analytics event
 * with that value, or with "unknown" when the parameter is missing or empty. Broadcasts without
 * the extra are ignored.
 */
package ru.pelraro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "InstallListener")
public class InstallListener extends BroadcastReceiver {

    private static final Log log = Log.getLog(InstallListener.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.d("InstallListener on receive");
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            log.d("Url referrer is empty");
            return;
        }
        try {
            // If decoding fails, the raw string is kept and processing continues with it.
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            log.d("Failed on decode referrer");
        }
        if (!TextUtils.isEmpty(referrer)) {
            log.d("Received the following intent. Url referrer : " + referrer);
            final Uri parse = Uri.parse(referrer);
            // Example: a decoded value ending in "?referrer=abc" gives "abc", while one whose
            // query lacks the parameter gives null and the event carries "unknown".
            final String packageName = parse.getQueryParameter("referrer");
            if (!TextUtils.isEmpty(packageName)) {
                sendInstallSourceEvent(context, packageName);
            } else {
                sendInstallSourceEvent(context, "unknown");
            }
        }
    }

    @Analytics
    private void sendInstallSourceEvent(Context context,@Analytics.Param String packagename) {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("packagename", String.valueOf(packagename));
        // Events are sent only for a real Context; with a DummyContext the parameters are built
        // but nothing is logged.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("InstallLaunchSource_Action", params);
        }
    }
}
