/*
 * Immutable wrapper around one string value, returned by get.
 */
package ru.pelraro.registration;

/**
 * One piece of a parsed string: a run of plain text, or one whole emoji.
 */
public class Token {

    private final String mValue;

    public Token(String value) {
        mValue = value;
    }

    public String get() {
        return mValue;
    }
}
