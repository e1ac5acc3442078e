/*
 * An event logger whose constructor, session start, event logging and session end all do nothing,
 * so any events passed to it are discarded.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.Map;

import ru.pelraro.analytics.StubRadarEventLogger;

public class ItaliaOnlineAnalyticsLogger extends StubRadarEventLogger {

    public ItaliaOnlineAnalyticsLogger(Context context) {
    }

    @Override
    public void startSession(Context context) {
    }

    @Override
    public void logEvent(String eventId, Map<String, String> eventParams) {
    }

    @Override
    public void endSession(Context context) {
    }
}
