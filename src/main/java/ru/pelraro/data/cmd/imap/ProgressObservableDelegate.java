/*
 * Keeps a list of progress listeners and calls each one with an update value, so other classes can
 * hand off their observer handling to it.
 */
package ru.pelraro.data.cmd.imap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;

public class ProgressObservableDelegate<T> implements ProgressObservable<T> {
    /**
     * A copy-on-write list lets listeners be added or removed while notifyObservers runs; the loop
     * sees the list as it was when iteration began.
     */
    private List<ProgressListener<T>> observers = new CopyOnWriteArrayList<>();

    @Override
    public void addObserver(ProgressListener<T> observer) {
        // Duplicates are allowed, so a listener added twice is called twice per update; remove
        // takes out one occurrence.
        observers.add(observer);
    }

    @Override
    public void removeObserver(ProgressListener<T> observer) {
        observers.remove(observer);
    }

    @Override
    public List<ProgressListener<T>> getObservers() {
        // Returns the live list itself, so changes made by the caller affect who gets notified.
        return observers;
    }

    @Override
    public void notifyObservers(T object) {
        for (ProgressListener<T> observer : observers) {
            observer.updateProgress(object);
        }
    }
}
