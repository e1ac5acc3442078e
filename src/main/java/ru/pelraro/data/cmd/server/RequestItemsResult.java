/*
 * Contract for a result that exposes fetched items alongside a collection of their ids.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collection;

public interface RequestItemsResult<T, V> {
    Collection<T> getItems();
    Collection<V> getItemIds();
}
