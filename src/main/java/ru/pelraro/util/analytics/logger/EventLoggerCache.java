/*
 * Keeps recent event parameters in memory instead of sending them anywhere. Analytics events and
 * silent radar events go into separate LRU caches keyed by event name, which can be read as
 * snapshots or cleared together.
 */
package ru.pelraro.util.analytics.logger;

import android.content.Context;
import android.util.LruCache;

import java.util.Map;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "EventLoggerCache", logLevel = Level.D)
public class EventLoggerCache implements EventLogger {

    private final static Log log = Log.getLog(EventLoggerCache.class);

    /**
     * LruCache counts one unit per entry by default, so these caps mean 8000 and 2000 distinct
     * event names. A repeated name replaces its earlier params rather than adding an entry.
     */
    private final LruCache<String, Map<String, String>> analyticsCache = new LruCache<String, Map<String, String>>(8000);
    private final LruCache<String, Map<String, String>> radarCache = new LruCache<String, Map<String, String>>(2000);

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        analyticsCache.put(eventName, params);
    }

    @Override
    public void logEventSilently(String eventName, Map<String, String> params) {
        radarCache.put(eventName, params);
    }

    @Override
    public void startSession(Context context) {

    }

    @Override
    public void endSession(Context context) {

    }

    /**
     * Returns a copy, so later logging does not change the map already handed out.
     */
    public Map<String, Map<String, String>> getAnalyticsSnapshot() {
        return analyticsCache.snapshot();
    }

    public Map<String, Map<String, String>> getRadarSnapshot() {
        return radarCache.snapshot();
    }

    public void clear() {
        analyticsCache.evictAll();
        radarCache.evictAll();
        log.i("Event logger cache cleared");
    }
}
