package ru.pelraro.analytics;

import java.util.Map;

/**
 * Логгер, игнорирующий события, отправляемые через logEventSilently
 */
public abstract class StubRadarEventLogger implements EventLogger {

    /**
     * Silent events are dropped by every subclass unless overridden.
     */
    @Override
    public void logEventSilently(String eventId, Map<String, String> params) {
        // do nothing
    }
}
