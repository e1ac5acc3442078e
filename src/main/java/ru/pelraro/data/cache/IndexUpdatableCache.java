/*
 * Lets a cache receive a whole index holder in a single call.
 */
package ru.pelraro.data.cache;

/**
 * Cache whose index holder can be swapped for a prepared one.
 */
public interface IndexUpdatableCache<ROW_ID, T> {

    void setIndexHolder(IndexHolder<ROW_ID, T> indexHolder);
}
