/*
 * Contract for per-event caches that wrap listeners and replay cached values.
 */
package ru.pelraro.logic.eventcache;

import ru.pelraro.util.log.Log;

public interface EventDataCache<L> {

    void notifyListener(Log log, L l);

    L wrapListener(Log log, L l);

    void clear(Log log);

}
