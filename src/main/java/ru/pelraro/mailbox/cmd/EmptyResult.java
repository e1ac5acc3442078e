/*
 * A success result with no data, whose toString prints only its class name for logs.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Result of a command that succeeds without any data to return.
 */
public class EmptyResult {

    public EmptyResult() {
    }

    @Override
    public String toString() {
        return "EmptyResult";
    }
}
