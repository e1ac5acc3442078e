/*
 * An EventLogger in which every method does nothing; AnalyticsLogger returns it when no
 * AnalyticsService can be reached from the context.
 */
package ru.pelraro.analytics;

import android.content.Context;

import java.util.Map;

public class DummyEventLogger extends StubRadarEventLogger {
    @Override
    public void startSession(Context context) {
        // do nothing
    }

    @Override
    public void logEvent(String eventId, Map<String, String> options) {
        // do nothing
    }

    @Override
    public void endSession(Context context) {
        // do nothing
    }

    @Override
    public void logEventSilently(String eventId, Map<String, String> options) { // do nothing
    }

}
