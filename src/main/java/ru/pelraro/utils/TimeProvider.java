/*
 * Interface with one method that returns the current time in milliseconds.
 */
package ru.pelraro.utils;

/**
 * Source of the current wall-clock time, so code that depends on the time can be given another
 * clock.
 */
public interface TimeProvider {
    long currentTimeMillis();
}
