/*
 * Lets a checked throwable leave code that declares none; getCause returns it.
 */
package ru.pelraro.utils.safeutils;

/**
 * Unchecked wrapper that carries a handled throwable, checked or not, out of a request as its
 * cause.
 */
public class CarryingException extends RuntimeException {

    public CarryingException(Throwable cause) {
        super(cause);
    }
}
