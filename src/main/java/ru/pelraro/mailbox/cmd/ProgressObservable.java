/*
 * Progress source with a list of listeners: listeners register and unregister, and notifyObservers
 * passes one progress value of type T to each of those registered.
 */
package ru.pelraro.mailbox.cmd;

import java.util.List;

/**
 * A command or task that reports progress to its listeners. When an equal command is merged into
 * one already running, the executor moves the new command's listeners over to the running one
 * through getObservers and addObserver.
 */
public interface ProgressObservable<T> {

    void addObserver(ProgressListener<T> observer);

    void removeObserver(ProgressListener<T> observer);

    List<ProgressListener<T>> getObservers();

    void notifyObservers(T progress);
}
