/*
 * Declares the single callback, sendResult, through which such an operation delivers its outcome.
 */
package ru.pelraro.logic.content;

/**
 * An operation on the selected mails that was confirmed at once (no dialog asks first): it hands
 * its result to the screen that started it.
 */
public interface ImmediatelyMailboxContextOperation {

    void sendResult();
}
