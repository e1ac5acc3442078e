/*
 * Lets code that cancelled a command check whether its side effect had already happened.
 */
package ru.pelraro.mailbox.cmd;

/**
 * A command that can tell, after it was cancelled, whether its work had already taken effect (for
 * example a request that had already reached the server).
 */
public interface CancelableCommand {

    boolean isAlreadyDone();
}
