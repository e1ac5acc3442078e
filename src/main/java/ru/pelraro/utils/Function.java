/*
 * A single-method generic mapping from a value of type P to a result of type R.
 */
package ru.pelraro.utils;

public interface Function<P, R> {
    R apply(P p);
}
