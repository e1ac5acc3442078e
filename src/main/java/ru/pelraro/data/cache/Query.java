/*
 * Describes a cache query per key: index selectors and negated selectors, required and excluded
 * values, limit, offset and an ordering comparator.
 */
package ru.pelraro.data.cache;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public interface Query<K> {

    Map<K, Set<IndexSelector<?>>> getSelectors();

    Map<K, Set<IndexSelector<?>>> getNegatedSelectors();

    Map<K, Set<Object>> getValues();

    Map<K, Set<Object>> getExcludedValues();

    int getLimit();

    int getOffset();

    Comparator<?> getComparator();
}
