/*
 * Runs an authorization job as an AsyncTask that also reports progress to registered listeners. It
 * passes the final Bundle to an OnAuthorizeComplete callback, which it holds only weakly.
 */
package ru.pelraro.auth;

import android.os.AsyncTask;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;

public abstract class ProgressAsyncTask<Params, Progress> extends AsyncTask implements ProgressObservable<Progress> {
    /**
     * A copy-on-write list lets listeners be added or removed, even from inside updateProgress,
     * while notifyObservers iterates over a snapshot.
     */
    private final CopyOnWriteArrayList<ProgressListener<Progress>> listeners = new CopyOnWriteArrayList<>();
    private final WeakReference<OnAuthorizeComplete> callbackRef;

    public ProgressAsyncTask(OnAuthorizeComplete onAuthorizeComplete) {
        this.callbackRef = new WeakReference<>(onAuthorizeComplete);
    }

    @Override
    public void addObserver(ProgressListener<Progress> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeObserver(ProgressListener<Progress> listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect later notifications.
     */
    public CopyOnWriteArrayList<ProgressListener<Progress>> getListeners() {
        return listeners;
    }

    @Override
    public List getObservers() {
        return getListeners();
    }

    @Override
    public void notifyObservers(Progress progress) {
        Iterator<ProgressListener<Progress>> observers = listeners.iterator();
        while (observers.hasNext()) {
            ProgressListener<Progress> listener = observers.next();
            if (listener != null) {
                listener.updateProgress(progress);
            }
        }
    }

    /**
     * The result must be a Bundle or null, or the cast fails.
     */
    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Bundle) result);
    }

    /**
     * The callback runs only if the task was not cancelled and the callback object has not been
     * collected. release clears the reference first, so no callback reaches it afterwards.
     */
    protected void deliverResult(Bundle result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            OnAuthorizeComplete sideEffect = callbackRef.get();
            if (sideEffect != null) {
                sideEffect.onAuthorizeComplete(result);
            }
        }
    }

    /**
     * Cancels with interruption allowed, and after this call onPostExecute delivers nothing.
     */
    public void release() {
        callbackRef.clear();
        cancel(true);
    }
}
