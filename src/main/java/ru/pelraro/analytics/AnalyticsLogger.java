/*
 * Resolves the EventLogger for a context. It uses the context itself if it is an AnalyticsService,
 * otherwise its application context. A null context, or one where neither is an AnalyticsService,
 * gets the shared no-op DummyEventLogger.
 */
package ru.pelraro.analytics;

import android.content.Context;

public class AnalyticsLogger {
    /**
     * One shared fallback instance for every context that has no analytics service.
     */
    private static EventLogger fallbackLogger = new DummyEventLogger();

    public static EventLogger getEventLogger(Context context) {
        if (context instanceof AnalyticsService) {
            return ((AnalyticsService) context).getAnalyticsLogger();
        }

        if (context != null && context.getApplicationContext() instanceof AnalyticsService) {
            return ((AnalyticsService) context.getApplicationContext()).getAnalyticsLogger();
        }

        return fallbackLogger;
    }

    /**
     * The same logger as getEventLogger, under the names the analytics code also uses.
     */
    public static EventLogger getInstance(Context context) {
        return getEventLogger(context);
    }

    public static EventLogger from(Context context) {
        return getEventLogger(context);
    }

    public static EventLogger logger(Context context) {
        return getEventLogger(context);
    }

    public static EventLogger eventLogger(Context context) {
        return getEventLogger(context);
    }
}
