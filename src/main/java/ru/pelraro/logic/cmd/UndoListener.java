/*
 * Callbacks for when an undo offer starts, with its message and sound, and for when it ends.
 */
package ru.pelraro.logic.cmd;

import ru.pelraro.util.sound.Sound;

public interface UndoListener {
    void onUndoStarted(Undoable undo, String message, Sound sound);

    void onUndoFinished();
}
