/*
 * Unchecked exception signalling that work ended because its command was cancelled; its four
 * constructors mirror those of RuntimeException.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Thrown when work is stopped because its command was cancelled. It is unchecked so it can pass
 * through code that declares no exceptions.
 */
public class CancelledException extends RuntimeException {

    /**
     * Fixed value, so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = -2745113592851032175L;

    public CancelledException() {
        super();
    }

    public CancelledException(String message) {
        super(message);
    }

    public CancelledException(String message, Throwable cause) {
        super(message, cause);
    }

    public CancelledException(Throwable cause) {
        super(cause);
    }
}
