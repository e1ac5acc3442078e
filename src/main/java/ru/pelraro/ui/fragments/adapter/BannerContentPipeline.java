/*
 * Dispatches a banner holder to registered handlers keyed by class. Every handler whose key is the
 * holder's class or one of its supertypes runs, through the subclass's handle method. The
 * comparator keeps a supertype ahead of its subtypes, so for a holder of class Sub with handlers
 * for Base and Sub, the Base handler runs first.
 */
package ru.pelraro.ui.fragments.adapter;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class BannerContentPipeline<T> {

    private final SortedMap<Class<?>, T> handlers = new TreeMap<Class<?>, T>(new Comparator<Class<?>>() {
        @Override
        public int compare(Class<?> o1, Class<?> o2) {
            return compareByAssignability(o1, o2);
        }

        public int compareByAssignability(Class<?> o1, Class<?> o2) {
            // Returns -1 when o1 is a supertype of o2, which puts supertypes earlier in the map
            // order.
            return o1.isAssignableFrom(o2) ? -1 : (o1 == o2) ? 0 : 1;
        }
    });

    public void dispatch(BannersAdapter.BannerHolder holder) {
        for (Map.Entry<Class<?>, T> pair : handlers.entrySet()) {
            Class<?> key = pair.getKey();
            if (key.isAssignableFrom(holder.getClass())) {
                handle(holder, pair.getValue());
            }
        }
    }

    protected abstract void handle(BannersAdapter.BannerHolder holder, T pair);

    protected void registerHandler(Class<?> clazz, T handler) {
        handlers.put(clazz, handler);
    }
}
