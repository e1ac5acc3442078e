/*
 * Base class for keeping a list of observers that may be registered and notified from different
 * threads. Writes copy the array, and each iteration sees a fixed snapshot. Subclasses notify by
 * iterating getObservers.
 */
package ru.pelraro.data.dao;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds observers in a copy-on-write list, so notifying them while another thread registers or
 * unregisters one needs no lock and never fails on a concurrent change.
 */
public abstract class CopyOnWriteObservable<T> {

    private final CopyOnWriteArrayList<T> observers = new CopyOnWriteArrayList<>();

    /**
     * An observer already registered is not added a second time.
     */
    public void registerObserver(T observer) {
        // Presence is decided by equals, so an equal but separate observer is not added either.
        observers.addIfAbsent(observer);
    }

    public void unregisterObserver(T observer) {
        // Removes the first equal observer; an unknown observer is ignored.
        observers.remove(observer);
    }

    /**
     * Returns the live list, not a copy; a loop over it does not see registrations made during the
     * loop.
     */
    protected List<T> getObservers() {
        return observers;
    }
}
