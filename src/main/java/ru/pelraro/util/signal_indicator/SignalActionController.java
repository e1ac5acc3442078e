/*
 * Chooses and runs one of several callables according to the current network quality. A Builder
 * collects callables per ConnectionQuality plus a default. build() then gives each quality in
 * qualityOrder its own callable, an inherited one or the default, and always maps UNKNOWN to the
 * default. fetch() reads the quality from the static wrapper or from the ConnectionClassManager
 * found through Locator, depending on connectionType, and calls the matching callable.
 */
package ru.pelraro.util.signal_indicator;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.util.connection_class.ConnectionClassManager;
import ru.pelraro.util.connection_class.ConnectionClassManagerWrapper;
import ru.pelraro.util.connection_class.ConnectionType;
import ru.pelraro.utils.Locator;

public class SignalActionController<T> {
    /**
     * Qualities from worst to best; the builder walks this list forward or backward to decide
     * which neighbour a quality without its own callable inherits from.
     */
    public static final List<ConnectionQuality> qualityOrder = new ArrayList<>();

    static {
        qualityOrder.add(ConnectionQuality.POOR);
        qualityOrder.add(ConnectionQuality.MODERATE);
        qualityOrder.add(ConnectionQuality.GOOD);
        qualityOrder.add(ConnectionQuality.EXCELLENT);

    }

    private Context context;
    /**
     * Filled by Builder.buildCallableMap, so it holds an entry for each of POOR, MODERATE, GOOD,
     * EXCELLENT and UNKNOWN.
     */
    private Map<ConnectionQuality, Callable<T>> callables;
    public ConnectionType connectionType;

    private SignalActionController(Context context,
                                   Map<ConnectionQuality, Callable<T>> callableMap,
                                   ConnectionType connectionType) {
        this.context = context;
        this.callables = callableMap;
        this.connectionType = connectionType;
    }

    /**
     * Any exception from the chosen callable comes out wrapped in an IllegalStateException; when
     * the builder's default callable is chosen the result is null.
     */
    public T fetch() {
        ConnectionQuality quality;
        // REAL_CONNECTION reads the static wrapper; COMPOSITE_CONNECTION and every other type read
        // the located ConnectionClassManager.
        switch (connectionType) {
            case REAL_CONNECTION:
                quality = queryWrapperQuality();
                break;
            case COMPOSITE_CONNECTION:
                quality = queryManagerQuality();
                break;
            default:
                quality = queryManagerQuality();
                break;
        }
        try {
            return callables.get(quality).call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private ConnectionQuality queryManagerQuality() {
        return Locator.from(context).locate(ConnectionClassManager.class).getQuality();
    }

    private ConnectionQuality queryWrapperQuality() {
        return ConnectionClassManagerWrapper.getQuality();
    }

    public static class Builder<T> {

        private Context context;
        private Map<ConnectionQuality, Callable<T>> callables = new LinkedHashMap<>();
        /**
         * Used for UNKNOWN and for any quality with nothing to inherit; unless replaced it makes
         * fetch() return null.
         */
        private Callable<T> defaultCallable = new Callable<T>() {
            @Override
            public T call() throws Exception {
                return null;
            }
        };
        /**
         * Set by the last put call: putCallable makes it true and putCallables makes it false;
         * with neither call it stays false. It picks the walk direction in buildCallableMap.
         */
        private boolean ascending;
        private ConnectionType connectionType = ConnectionType.COMPOSITE_CONNECTION;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder<T> setDefaultCallable(Callable<T> defaultCallable) {
            this.defaultCallable = defaultCallable;
            return this;
        }

        public Builder<T> putCallable(ConnectionQuality quality, Callable<T> callable) {
            this.callables.put(quality, callable);
            // Ascending walk: a quality without its own entry takes the callable of the nearest
            // worse quality that has one.
            this.ascending = true;
            return this;
        }

        public Builder<T> putCallables(Callable<T> callable, ConnectionQuality... qualities) {
            for (ConnectionQuality quality : qualities) {
                this.callables.put(quality, callable);
            }
            // Descending walk: a quality without its own entry takes the callable of the nearest
            // better quality that has one.
            this.ascending = false;
            return this;
        }

        public Builder<T> setConnectionType(ConnectionType connectionType) {
            this.connectionType= connectionType;
            return this;
        }
        public final SignalActionController<T> build() {
            Map<ConnectionQuality, Callable<T>> callableMap = buildCallableMap();
            return new SignalActionController<>(context, callableMap, connectionType);
        }

        // A quality without its own callable inherits the last one met in iteration order, else the default.
        private Map<ConnectionQuality, Callable<T>> buildCallableMap() {
            Map<ConnectionQuality, Callable<T>> result = new LinkedHashMap<>();
            ListIterator<ConnectionQuality> iterator = qualityIterator();
            ConnectionQuality current;
            Callable<T> lastCallable = null;
            // Example, ascending with POOR→a and GOOD→b gives POOR a, MODERATE a, GOOD b,
            // EXCELLENT b. Descending with only GOOD→c gives EXCELLENT the default, since nothing
            // was met yet, then GOOD c, MODERATE c, POOR c.
            while ((current = nextQuality(iterator)) != null) {
                Callable<T> callable = callables.get(current);
                if (callable == null) {
                    if (lastCallable == null) {
                        callable = defaultCallable;
                    } else {
                        callable = lastCallable;
                    }
                } else {
                    lastCallable = callable;
                }
                result.put(current, callable);
            }
            // Put after the walk, so UNKNOWN never inherits and always gets the default callable.
            result.put(ConnectionQuality.UNKNOWN, defaultCallable);
            return result;
        }

        @NonNull
        private ListIterator<ConnectionQuality> qualityIterator() {
            // Starting at size() makes previous() return EXCELLENT first; starting at 0 makes
            // next() return POOR first.
            return qualityOrder.listIterator(ascending ? 0 : qualityOrder.size());
        }

        private boolean hasNextQuality(ListIterator<ConnectionQuality> iterator) {
            return ascending ? iterator.hasNext() : iterator.hasPrevious();
        }

        @Nullable
        private ConnectionQuality nextQuality(ListIterator<ConnectionQuality> iterator) {
            // Returns null once the list is used up in the chosen direction, which ends the loop
            // in buildCallableMap.
            return hasNextQuality(iterator) ? (ascending ? iterator.next() : iterator.previous()) : null;
        }
    }
}
