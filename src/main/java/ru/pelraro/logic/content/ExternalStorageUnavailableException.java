/*
 * A checked exception with one constructor that always sets the same fixed message, so instances
 * carry no cause.
 */
package ru.pelraro.logic.content;

/**
 * The external storage the attachment cache lives on is missing or not writable.
 */
public class ExternalStorageUnavailableException extends Exception {

    private static final long serialVersionUID = -7203345188712340155L;

    public ExternalStorageUnavailableException() {
        super("External storage is unavailable");
    }
}
