/*
 * Writes every analytics and radar event to the app log at info level, labelled by kind, using the
 * params map's own string form. Session calls are ignored.
 */
package ru.pelraro.util.analytics.logger;

import android.content.Context;

import java.util.Map;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "LogEventLogger", logLevel = Level.D)
public class LogEventLogger implements EventLogger {
    private final static Log log = Log.getLog(LogEventLogger.class);

    @Override
    public void startSession(Context context) {

    }

    @Override
    public void endSession(Context context) {

    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        log.i("Analytics event. Name:" + eventName + ", params:" + params);
    }

    /**
     * Silent events are told apart from normal ones only by the Radar label in the message.
     */
    @Override
    public void logEventSilently(String eventName, Map<String, String> params) {
        log.i("Radar event. Name:" + eventName + ", params:" + params);
    }
}
