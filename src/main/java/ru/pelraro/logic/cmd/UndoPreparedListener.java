/*
 * Three callbacks report the stages of an undo; only onUndoRun receives a Context, passed in at
 * call time rather than held by the listener.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Follows the undo of an operation: the undo became possible, the chance to undo is gone, or the
 * undo was run. Listeners travel in the arguments of the dialogs that offer the undo, so they are
 * serializable.
 */
public interface UndoPreparedListener extends Serializable {

    void onUndoPrepared();

    void onUndoCancelled();

    void onUndoRun(@NonNull Context context);
}
