/*
 * One-method contract shared by commands and futures, so either can be stopped.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Something running that can be stopped; commands and their futures are both cancelable.
 */
public interface Cancelable {

    void cancel();
}
