/*
 * Records the life of the app start request as analytics events: a send attempt with its reason, a
 * confirmed send, or a failure with its reason, while skipRequest only writes a log line. Each
 * reporting method builds an ordered parameter map, lowercases enum reasons through
 * LowercaseEvaluator, and logs a named event through the event logger for the stored context. No
 * event is logged when that context is a DummyContext.
 */
package ru.pelraro.util.analytics;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AppStartAnalyticsDelegate", logCategory = "APP")
public class AppStartAnalyticsDelegate {

    private final Log log = Log.getLog(AppStartAnalyticsDelegate.class);

    /**
     * Context handed in at construction; every event is logged against it.
     */
    private final Context context;

    public AppStartAnalyticsDelegate(Context context) {
        this.context = context;
    }

    @Keep
    private Context getContext() {
        return context;
    }

    public void skipRequest() {
        log.i("App start request will not be sent");
    }

    @Analytics
    public void sendStartEvent(@Analytics.Param SendReason reason) {
        log.i("Sending app start event by '" + reason + "' reason");
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        LowercaseEvaluator evaluator = new LowercaseEvaluator();
        // String.valueOf wraps the evaluator's result, so SendReason.RETRY becomes reason=retry
        // and a null reason becomes the text "null".
        map.put("reason", String.valueOf(evaluator.evaluate(reason)));
        // abort always returns false here, so skip is always 0 and only the DummyContext check
        // can suppress the event.
        int skip = evaluator.abort() ? 1 : 0;
        if (!(context instanceof DummyContext) && skip == 0) {
            AnalyticsLogger.eventLogger(context).log("AppStartSending_Event", map);
        }
    }

    @Analytics
    public void reportStartSent() {
        log.i("App start event sent successfully");
        Context context = getContext();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // This event carries no parameters, so an empty map is logged.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.eventLogger(context).log("AppStartSent_Event", map);
        }
    }

    @Analytics
    public void sendErrorEvent(@Analytics.Param ErrorReason reason) {
        log.w("Cannot send app start event because of '" + reason + "' reason");
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        LowercaseEvaluator evaluator = new LowercaseEvaluator();
        map.put("reason", String.valueOf(evaluator.evaluate(reason)));
        int skip = evaluator.abort() ? 1 : 0;
        if (!(context instanceof DummyContext) && skip == 0) {
            // For example, ErrorReason.RETRY_LIMIT is sent as reason=retry_limit.
            AnalyticsLogger.eventLogger(context).log("AppStartSending_Error", map);
        }
    }

    public enum SendReason {
        INITIAL,
        RETRY
    }

    public enum ErrorReason {
        CANCELLED,
        EXCEPTION,
        ERROR,
        RETRY_LIMIT
    }

    public static class LowercaseEvaluator implements LogEvaluator<Object> {
        public LowercaseEvaluator() {
        }

        @Override
        public String evaluate(Object value) {
            if (value == null) {
                return "null";
            }

            // Locale.ENGLISH keeps lowercasing independent of the device locale, so a name such as
            // INITIAL does not turn into a dotless-i form under a Turkish locale.
            return value.toString().toLowerCase(Locale.ENGLISH);
        }

        public boolean abort() {
            return false;
        }
    }

}
