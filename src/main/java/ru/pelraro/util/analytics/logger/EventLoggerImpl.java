/*
 * Fans each call out to every registered logger in registration order, first merging the shared
 * extra parameters into the event's map. Every method locks on this instance, so adding or
 * removing a logger never overlaps a fan-out from another thread.
 */
package ru.pelraro.util.analytics.logger;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.EventLogger;

public class EventLoggerImpl implements EventLogger {

    private final List<EventLogger> loggers = new ArrayList<EventLogger>();
    private final AdditionalAnalyticsParamsProvider paramsProvider;

    public EventLoggerImpl(AdditionalAnalyticsParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    public synchronized void addLogger(EventLogger logger) {
        loggers.add(logger);
    }

    public synchronized void removeLogger(EventLogger logger) {
        loggers.remove(logger);
    }

    @Override
    public synchronized void logEvent(String screen, Map<String, String> params) {
        // appendTo writes into the caller's own map, so the caller sees the added entries and any
        // of its keys with the same name are overwritten. Every logger then receives that one
        // shared map.
        paramsProvider.appendTo(params);
        for (EventLogger logger : loggers) {
            logger.logEvent(screen, params);
        }
    }

    @Override
    public synchronized void logEventSilently(String screen, Map<String, String> params) {
        paramsProvider.appendTo(params);
        for (EventLogger logger : loggers) {
            logger.logEventSilently(screen, params);
        }
    }

    @Override
    public synchronized void startSession(Context context) {
        for (EventLogger logger : loggers) {
            logger.startSession(context);
        }
    }

    @Override
    public synchronized void endSession(Context context) {
        for (EventLogger logger : loggers) {
            logger.endSession(context);
        }
    }
}
