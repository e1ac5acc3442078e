/*
 * Delivers progress values to an attachable target on the main thread. updateProgress can be
 * called from any thread; it posts the value as message 1 to this Handler, which is bound to the
 * main Looper. handleMessage passes the value to onProgressUpdate only while a target is attached.
 * onAttach and onDetach swap the target, and because the field is transient the target is left out
 * of serialization.
 */
package ru.pelraro.logic.content;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.ProgressListener;

/**
 * <p/>
 * Класс, для возможности подвязывания представления в код загрузки данных
 */
public abstract class ProgressDetachable<V, T> extends Handler implements Serializable, Detachable<V>, ProgressListener<T> {

    private static final long serialVersionUID = -6980638825227485495L;

    private transient V target;

    public ProgressDetachable(V target) {
        super(Looper.getMainLooper());
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 1 && target != null) {
            T value = (T) msg.obj;
            onProgressUpdate(value);
        }
    }

    @Override
    public void updateProgress(T progress) {
        // Removing the pending message first collapses rapid updates, so only the newest value
        // reaches onProgressUpdate.
        if (hasMessages(1)) {
            removeMessages(1);
        }
        sendMessage(obtainMessage(1, progress));
    }

    @Override
    public void onDetach() {
        target = null;
    }

    @Override
    public void onAttach(V target) {
        this.target = target;
    }

    protected V getProgressTarget() {
        return target;
    }

    @Override
    public boolean isEmpty() {
        return getProgressTarget() == null;
    }

    /**
     * Этот метод будет вызван только если есть привязанный компонент
     */
    protected abstract void onProgressUpdate(T uploadState);
}
