package ru.pelraro.mailbox.cmd;

/**
 * Уведомление о завершении команды
 */
public interface OnCommandCompleted {

    /**
     * Called once a command finishes.
     */
    void onCompleted(Command command);
}
