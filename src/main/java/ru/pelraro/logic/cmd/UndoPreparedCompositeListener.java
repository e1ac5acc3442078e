/*
 * Fans every UndoPreparedListener callback out to each listener in the given collection, in the
 * collection's iteration order, on the calling thread.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class UndoPreparedCompositeListener implements UndoPreparedListener {

    private final Collection<UndoPreparedListener> mListeners;

    public UndoPreparedCompositeListener(@NotNull Collection<UndoPreparedListener> listeners) {
        // The collection is stored by reference, so later changes to it also change which
        // listeners receive callbacks.
        mListeners = listeners;
    }

    @Override
    public void onUndoPrepared() {
        for (UndoPreparedListener listener : mListeners) {
            listener.onUndoPrepared();
        }
    }

    @Override
    public void onUndoCancelled() {
        for (UndoPreparedListener listener : mListeners) {
            listener.onUndoCancelled();
        }
    }

    @Override
    public void onUndoRun(@NonNull Context context) {
        for (UndoPreparedListener listener : mListeners) {
            listener.onUndoRun(context);
        }
    }
}
