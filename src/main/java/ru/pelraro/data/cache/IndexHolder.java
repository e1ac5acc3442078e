/*
 * Contract for the index set of one class that DoubledObjectCache keeps in step with its cache
 * writes, with copy providing the snapshots sent to its handler.
 */
package ru.pelraro.data.cache;

import java.util.Collection;

public interface IndexHolder<ROW_ID, V> extends Copyable<IndexHolder<ROW_ID,V>> {
    <T> Index<T, V> getIndex(IndexField<T, ?> indexField);

    boolean hasIndexes();

    void remove(V value);
    void add(V value);
    void clear();
    boolean isEmpty();
    void updateAll(Collection<CacheObjectHolder<ROW_ID,V>> holders);
}
