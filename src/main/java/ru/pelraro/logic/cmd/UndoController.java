/*
 * Keeps at most one pending Undoable; setting a new one cancels the previous one first, and
 * passing null only cancels.
 */
package ru.pelraro.logic.cmd;

public class UndoController {
    private Undoable undoable;
    public void setUndoable(Undoable undoable) {
        if (this.undoable != null) {
            this.undoable.cancel();
            this.undoable = null;
        }
        this.undoable = undoable;
    }
}
