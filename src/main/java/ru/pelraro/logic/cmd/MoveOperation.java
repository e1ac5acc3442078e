/*
 * Exposes the ids of the mails an operation acts on, as a string array.
 */
package ru.pelraro.logic.cmd;

public interface MoveOperation {
    String[] getMailIds();
}
