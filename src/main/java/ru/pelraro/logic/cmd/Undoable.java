/*
 * An undo action that can be run or cancelled and that reports its progress to
 * UndoPreparedListener observers.
 */
package ru.pelraro.logic.cmd;

public interface Undoable extends Observable<UndoPreparedListener> {
    void run();

    void cancel();
}
