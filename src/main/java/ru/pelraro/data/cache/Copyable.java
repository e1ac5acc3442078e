/*
 * Declares one method through which an object returns a copy of itself, typed as T.
 */
package ru.pelraro.data.cache;

/**
 * An object that can make a copy of itself of type T.
 */
public interface Copyable<T> {

    T copy();
}
