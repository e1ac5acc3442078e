/*
 * Caches the last counters produced by a counter calculation so they can be replayed to a
 * listener. wrapListener returns a listener that records each onCountersChanged call in a single
 * CacheField. The wrapped listener receives the counters only when they differ from the cached
 * ones. notifyListener replays the cached counters to any listener, and clear drops them so the
 * next report is forwarded.
 */
package ru.pelraro.logic.eventcache;

import ru.pelraro.logic.usecase.CalculateCounterUseCase;
import ru.pelraro.util.log.Log;

public class CalculateCounterCache implements EventDataCache<CalculateCounterUseCase.Listener> {

    /**
     * No descriptor is given, so the BaseFieldDescriptor created by the two-argument constructor
     * decides when two Counters count as equal.
     */
    private final CacheField<CalculateCounterUseCase.Counters, CalculateCounterUseCase.Listener> counters = new CacheField<CalculateCounterUseCase.Counters, CalculateCounterUseCase.Listener>("counters", new Updater<CalculateCounterUseCase.Counters, CalculateCounterUseCase.Listener>() {
        @Override
        public void update(CalculateCounterUseCase.Listener listener, CalculateCounterUseCase.Counters counters) {
            listener.onCountersChanged(counters);
        }
    });

    @Override
    public void notifyListener(Log log, CalculateCounterUseCase.Listener l) {
        notifyCached(log, l);
    }

    @Override
    public CalculateCounterUseCase.Listener wrapListener(final Log log, final CalculateCounterUseCase.Listener listener) {
        return createListener(log, listener);
    }

    public CalculateCounterUseCase.Listener createListener(final Log log, final CalculateCounterUseCase.Listener listener) {
        return new CalculateCounterUseCase.Listener() {
            @Override
            public void onCountersChanged(CalculateCounterUseCase.Counters counters) {
                // Every wrapper made by one cache instance writes to this same field. Counters
                // reported through one wrapper therefore suppress equal counters reported later
                // through another wrapper.
                CalculateCounterCache.this.counters.updateValue(log, listener, counters);
            }
        };
    }

    public void notifyCached(Log log, CalculateCounterUseCase.Listener l) {
        counters.notifyCached(log, l);
    }

    @Override
    public void clear(Log log) {
        counters.clear(log);
    }
}
