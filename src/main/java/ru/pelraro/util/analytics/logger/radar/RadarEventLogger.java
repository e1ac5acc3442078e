/*
 * Adapts the EventLogger interface to radar storage. Only silently logged events are kept; each
 * becomes a RadarEvent with its account taken out of the parameters and a timestamp added. Ending
 * a session flushes the buffered events to the file store. Plain logEvent calls and session starts
 * are ignored.
 */
package ru.pelraro.util.analytics.logger.radar;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.utils.Locator;

/***
 * Storing analytics events in file
 */
public class RadarEventLogger implements EventLogger {

    private final RadarEventCollection collection;

    public RadarEventLogger(Context context) {
        // The store singleton is given the application context, so it does not keep the caller's
        // context.
        this.collection = new RadarEventCollection(RadarEventStoreImpl.getInstance(context.getApplicationContext()), Locator.locate(context, RequestArbiter.class));
    }

    @Override
    public void startSession(Context context) {
        // does nothing
    }

    @Override
    public void endSession(Context context) {
        collection.flush();
    }

    @Override
    public void logEvent(String eventId, Map<String, String> parameters) {
        // does nothing
    }

    @Override
    public void logEventSilently(String eventId, Map<String, String> parameters) {
        // Events are only buffered here; nothing reaches the file until endSession flushes the
        // collection.
        collection.add(createEvent(eventId, parameters));
    }

    private RadarEvent createEvent(String eventId, Map<String, String> parameters) {
        // The caller's map is changed in place: the account entry is removed and event_time is
        // added, so the map must be mutable.
        String account = parameters.get("account");
        // A null or empty account is not removed, and the event is built with that null or empty
        // account.
        if (!TextUtils.isEmpty(account)) {
            parameters.remove("account");
        }
        addEventTime(parameters);
        return new RadarEvent(eventId, account, parameters);
    }

    private void addEventTime(Map<String, String> parameters) {
        // The timestamp is the wall-clock time in milliseconds, stored as a decimal string.
        parameters.put("event_time", String.valueOf(System.currentTimeMillis()));
    }


}
