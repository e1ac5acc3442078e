/*
 * Checked exception with a fixed message, so callers must catch or declare it.
 */
package ru.pelraro.util.push.gcm;

/**
 * A registration that ended without a token.
 */
public class BadTokenException extends Exception {

    private static final long serialVersionUID = 2360316985384622101L;

    public BadTokenException() {
        super("Registration returned an empty token");
    }
}
