/*
 * Forwards logEvent to logLimitedEvent only when the map has at most the given number of entries;
 * with a limit of 10, an event with 10 parameters is sent and one with 11 is silently dropped.
 */
package ru.pelraro.analytics;

import java.util.Map;

/** Количество параметров ограничено, события с большим числом параметров не отправляются
 *
 */
public abstract class StubRadarEventLoggerWithLimitation extends StubRadarEventLogger {

    private int eventLimit;

    protected StubRadarEventLoggerWithLimitation(int limit) {
        eventLimit = limit;
    }

    /**
     * Final, so no subclass can get around the size check.
     */
    @Override
    public final void logEvent(String eventId, Map<String, String> params) {
        if (params.size() <= eventLimit) {
            logLimitedEvent(eventId, params);
        }
    }

    public abstract void logLimitedEvent(String eventId, Map<String, String> params);

}
