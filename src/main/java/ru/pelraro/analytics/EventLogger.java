package ru.pelraro.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Implementations may ignore logEventSilently, as the StubRadar subclasses do.
 */
public interface EventLogger {
    /**
     * Starts a tracking session.
     */
    void startSession(Context context);

    /**
     * Logs an tracking event.
     * @param eventId the structured ID of the event.
     */
    void logEvent(String eventId, Map<String, String> params);

    /**
     * Ends the tracking session.
     */
    void endSession(Context context);

    /**
     * Logs an tracking event.
     * @param eventId the structured ID of the event.
     */
    void logEventSilently(String eventId, Map<String, String> params);

    /**
     * Same as logEvent.
     */
    default void log(String eventId, Map<String, String> params) {
        logEvent(eventId, params);
    }
}
