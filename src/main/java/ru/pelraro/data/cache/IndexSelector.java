package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.List;

/**
 * Picks the value lists of an index that match a condition on the index key.
 */
public interface IndexSelector<K> {

    <T> Collection<? extends List<T>> select(Index<K, T> index);
}
