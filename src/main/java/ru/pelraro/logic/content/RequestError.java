/*
 * Implementations give a string resource id for the message, an analytics key and a Type, either
 * BASE or ATTEMPTS_EXCEEDED.
 */
package ru.pelraro.logic.content;

/**
 * The failure of an account request (phone, deletion, confirmation codes): the message to show,
 * a key for the analytics and the kind of the failure.
 */
public interface RequestError {

    int getMessageResId();

    String getErrorKey();

    Type getType();

    enum Type {
        BASE,
        /**
         * Too many attempts; the screen stops offering another try.
         */
        ATTEMPTS_EXCEEDED
    }
}
