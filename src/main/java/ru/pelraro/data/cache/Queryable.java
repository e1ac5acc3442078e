/*
 * Contract with one method that runs a query keyed by K and returns the matching items.
 */
package ru.pelraro.data.cache;

import java.util.List;

/**
 * Answers queries over its items; K is the kind of key the query conditions are given by.
 */
public interface Queryable<T, K> {

    List<T> select(Query<K> query);
}
