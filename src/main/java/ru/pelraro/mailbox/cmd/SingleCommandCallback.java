package ru.pelraro.mailbox.cmd;

/**
 * Called for each command of a group as it completes, with that command's result.
 */
public interface SingleCommandCallback {

    <T> void onCommandComplete(Command<?, T> command, T result);
}
