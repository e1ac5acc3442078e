/*
 * Ties an indexed field to the selector type that queries its index.
 */
package ru.pelraro.data.cache;

/**
 * A field items are indexed by; it makes the selectors that query its index.
 */
public interface IndexField<T, S extends IndexSelector<T>> {

    S createSelector();
}
