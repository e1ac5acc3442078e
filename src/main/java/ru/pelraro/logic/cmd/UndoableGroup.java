/*
 * Combines several Undoable actions into one. run and cancel are forwarded to each member in the
 * order the members were added, and then reported once to the group's own listeners. One inner
 * listener is registered on every member; it counts their prepared callbacks and tells the group's
 * listeners only when that count reaches the number of members. Copy-on-write lists let members
 * and listeners be added while a loop is iterating over them.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class UndoableGroup implements Undoable {

    private final List<Undoable> undoables = new CopyOnWriteArrayList<>();
    private final List<UndoPreparedListener> listeners = new CopyOnWriteArrayList<>();
    private final Context context;
    /**
     * This counter is never reset and is compared against the current member count on every
     * callback.
     */
    private AtomicInteger preparedCount = new AtomicInteger(0);

    private class InnerUndoListener implements UndoPreparedListener {
        private static final long serialVersionUID = 5297254827592246249L;

        @Override
        public void onUndoPrepared() {
            // Example: with three members, the callbacks raise the count to 1, then 2, then 3, and
            // notification happens only at 3. A fourth callback gives 4, which is not equal, so
            // listeners are notified at most once per matching count.
            if (preparedCount.incrementAndGet() == undoables.size()) {
                notifyPrepared();
            }
        }

        @Override
        public void onUndoCancelled() {
        }

        @Override
        public void onUndoRun(@NonNull Context context) {
        }
    }

    private final UndoPreparedListener innerListener = new InnerUndoListener();

    public UndoableGroup(@NonNull Context context) {
        this.context = context;
    }

    public void addUndoable(@NonNull Undoable undoable) {
        undoables.add(undoable);
        // The same innerListener instance goes on every member, so all members feed one shared
        // counter.
        undoable.add(innerListener);
    }

    @Override
    public void add(UndoPreparedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void remove(UndoPreparedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clear() {
        // Only the group's own listeners are removed; the members and the inner listener
        // registered on them stay in place.
        listeners.clear();
    }

    @Override
    public void run() {
        for (Undoable undoable : undoables) {
            undoable.run();
        }
        // Listeners are told about the run only after every member's run() has returned.
        notifyRun();
    }

    @Override
    public void cancel() {
        for (Undoable undoable : undoables) {
            undoable.cancel();
        }
        // Members are cancelled before listeners hear onUndoCancelled; the prepared counter keeps
        // its value.
        notifyCancelled();
    }

    private void notifyPrepared() {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoPrepared();
        }
    }

    private void notifyCancelled() {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoCancelled();
        }
    }

    private void notifyRun() {
        for (UndoPreparedListener listener : listeners) {
            listener.onUndoRun(context);
        }
    }
}
