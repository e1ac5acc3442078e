/*
 * Starts and stops a load of all push filters on the data manager, delivering results to the
 * subscriber through an OnFiltersLoadedListener. Each subscribe call first unsubscribes any
 * listener still held, so only the newest load can reach the subscriber; unsubscribe does nothing
 * when no listener is held.
 */
package ru.pelraro.ui.fragments.settings;

import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;

public class PushFiltersLoader {

    private OnFiltersLoadedListener listener;
    private final OnFiltersLoadedListener.Subscriber subscriber;
    private final DataManager dataManager;

    public PushFiltersLoader(OnFiltersLoadedListener.Subscriber subscriber, DataManager dataManager) {
        this.subscriber = subscriber;
        this.dataManager = dataManager;
    }

    public void subscribe() {
        if (listener != null) { listener.unsubscribe(); }
        listener = new OnFiltersLoadedListener(subscriber);
        dataManager.loadAllFilters(listener);
    }

    public void unsubscribe() {
        if (listener != null) {
            listener.unsubscribe();
            listener = null;
        }
    }
}
