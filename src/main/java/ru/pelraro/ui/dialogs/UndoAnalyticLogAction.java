/*
 * Makes the prepared and cancelled callbacks no-ops and leaves onUndoRun abstract, so a subclass
 * only sends its event, using the name it reads through getAction.
 */
package ru.pelraro.ui.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.logic.cmd.UndoPreparedListener;

/**
 * Undo listener that only logs the run undo of its action; subclasses send the event.
 */
public abstract class UndoAnalyticLogAction implements UndoPreparedListener {

    /**
     * Pinned, so the serialized form does not depend on a computed class fingerprint.
     */
    private static final long serialVersionUID = -1823160592405187421L;

    private final String action;

    public UndoAnalyticLogAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    @Override
    public void onUndoPrepared() {
    }

    @Override
    public void onUndoCancelled() {
    }

    @Override
    public abstract void onUndoRun(@NonNull Context context);
}
