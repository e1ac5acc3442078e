/*
 * Adds a total count and a more-available flag to an item result.
 */
package ru.pelraro.data.cmd.server;

public interface RequestMailItemsResult<T, V> extends RequestItemsResult<T, V> {
    long getTotalCount();
    boolean hasMore();
}
