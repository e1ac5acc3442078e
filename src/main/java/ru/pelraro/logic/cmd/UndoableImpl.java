/*
 * One undo action backed by an UndoHolder. setHolder arms it and reports it as prepared. run
 * reports the run and then executes an UndoDbCmd for the given type through the RequestArbiter
 * located from the context. cancel drops the holder, notifies listeners, and then removes them.
 * Changes to the listener list and notifications are guarded by one ReentrantLock. Notifications
 * go from the last-added listener to the first.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.UndoDbCmd;
import ru.pelraro.data.cmd.database.UndoHolder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "UndoableImpl", logLevel = Level.V)
public class UndoableImpl<T> implements Undoable {

    public static final Log log = Log.getLog(UndoableImpl.class);

    private final Class<T> type;
    private final List<UndoPreparedListener> listeners;
    private final Lock lock;
    private final Context context;
    /**
     * Null until setHolder receives a non-null value, and null again after cancel; run does
     * nothing while it is null.
     */
    private UndoHolder holder;

    public UndoableImpl(Context context, Class<T> type) {
        this.type = type;
        listeners = new ArrayList<>();
        lock = new ReentrantLock();
        this.context = context;
    }

    public void setHolder(UndoHolder holder) {
        // A null holder is ignored, so it cannot disarm the action; only cancel clears it.
        if (holder != null) {
            this.holder = holder;
            if (!listeners.isEmpty()) {
                notifyPrepared();
            }
        }
    }

    private void notifyPrepared() {
        try {
            lock.lock();
            // Iterating backwards by index lets a listener remove itself during its callback
            // without causing others to be skipped. The reentrant lock lets that removal run on
            // the same thread without blocking.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onUndoPrepared();
            }
        } finally {
            lock.unlock();
        }
    }

    private void notifyCancelled() {
        try {
            lock.lock();
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onUndoCancelled();
            }
        } finally {
            lock.unlock();
        }
    }

    private void notifyRun() {
        try {
            lock.lock();
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onUndoRun(context);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        log.d("Undo executed");
        if (holder != null) {
            // Listeners are notified before the database command is started.
            notifyRun();
            UndoDbCmd<T, ?> cmd = new UndoDbCmd<>(context, type, holder);
            cmd.execute(Locator.locate(context, RequestArbiter.class));
        }
    }

    @Override
    public void cancel() {
        log.d("Undo flushed");
        // The holder is cleared first, so a later run() is a no-op even if a listener calls it.
        holder = null;
        if (!listeners.isEmpty()) {
            notifyCancelled();
            // After a cancel, no listeners remain, so reusing this object requires adding
            // listeners again.
            clear();
        }
    }

    @Override
    public void add(UndoPreparedListener listener) {
        try {
            lock.lock();
            // Null and already-present listeners, as judged by equals, are ignored, so each
            // listener is notified once per event.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void remove(UndoPreparedListener listener) {
        try {
            lock.lock();
            listeners.remove(listener);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        try {
            lock.lock();
            listeners.clear();
        } finally {
            lock.unlock();
        }
    }
}
