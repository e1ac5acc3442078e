/*
 * Receives log calls from page script and forwards those whose tag matches the configured pattern
 * to analytics. When an AMP listener is set, it also routes each call to the listener by level and
 * tag. Events go to onAmpError or onAmpMessage, warnings always go to onAmpWarning, and errors go
 * to onAmpError only for fallback tags.
 */
package ru.pelraro.ui.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.WebViewEventsConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * JavaScript interface through which a page (an AMP mail or an authorized page) reports its log
 * events. Events whose tag the configuration's pattern matches are sent to analytics; an event
 * with one of the configured AMP fallback tags means the AMP version failed, so the listener
 * falls back to the plain mail.
 */
@LogConfig(logLevel = Level.D, logTag = "WebViewLoggingInterface")
public class WebViewLoggingInterface {

    private static final Log LOG = Log.getLog(WebViewLoggingInterface.class);

    private final Context context;
    private final WebViewEventsConfig config;
    @Nullable
    private final AmpListener ampListener;

    public WebViewLoggingInterface(Context context, WebViewEventsConfig config, @Nullable AmpListener ampListener) {
        this.context = context;
        this.config = config;
        this.ampListener = ampListener;
    }

    /**
     * JavascriptInterface methods are called by the page on a web view thread, not the main
     * thread, so the listener is told on that thread too.
     */
    @JavascriptInterface
    public void logEvent(String tag, String message) {
        LOG.d("logEvent " + tag + ": " + message);
        sendIfMatches(tag, message);
        if (ampListener == null) {
            return;
        }
        if (isAmpFallbackTag(tag)) {
            ampListener.onAmpError();
        } else {
            ampListener.onAmpMessage(message);
        }
    }

    @JavascriptInterface
    public void logWarning(String tag, String message) {
        LOG.d("logWarning " + tag + ": " + message);
        sendIfMatches(tag, message);
        if (ampListener != null) {
            ampListener.onAmpWarning(message);
        }
    }

    @JavascriptInterface
    public void logError(String tag, String message) {
        LOG.d("logError " + tag + ": " + message);
        sendIfMatches(tag, message);
        // With fallback tags [amp_fail], logError("amp_fail", m) calls onAmpError, while
        // logError("other", m) only reaches analytics.
        if (ampListener != null && isAmpFallbackTag(tag)) {
            ampListener.onAmpError();
        }
    }

    private boolean isAmpFallbackTag(String tag) {
        List<String> fallbackTags = config.getAmpFallbackLogTags();
        // False for a null tag or when the configuration lists no fallback tags.
        return tag != null && fallbackTags != null && fallbackTags.contains(tag);
    }

    private void sendIfMatches(String tag, String message) {
        // matches() must cover the whole tag: a pattern amp.* accepts amp_error but not my_amp.
        if (config.isLoggingEnabled() && tag != null && config.getLogTagRegex() != null
                && config.getLogTagRegex().matcher(tag).matches()) {
            sendEvent(tag, message);
        }
    }

    @Analytics
    private void sendEvent(@Analytics.Param String tag, @Analytics.Param String message) {
        Map<String, String> params = new LinkedHashMap<>();
        // String.valueOf turns a null message into the text null, so the map never holds null.
        params.put("tag", String.valueOf(tag));
        params.put("message", String.valueOf(message));
        // A DummyContext gets no analytics logger, so the event is only built.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("WebView_Event", params);
        }
    }

    /**
     * Told what the AMP version of a mail reports.
     */
    public interface AmpListener {

        /**
         * The AMP version failed; the plain version should be shown instead.
         */
        void onAmpError();

        void onAmpMessage(String message);

        void onAmpWarning(String message);
    }
}
