/*
 * Maps each index field to its index and provides helpers that add, remove or purge items within
 * the one index chosen by a field. Subclasses decide through add and remove which fields an item
 * feeds, and they supply copy. Nothing here registers indexes: the map is handed out through
 * getIndexes, and index contents are filled only by the helpers.
 */
package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseIndexHolder<ROW_ID, V extends Comparable<V>> implements IndexHolder<ROW_ID, V>, SortedUniqueList.Evaluator<ROW_ID, V> {

    private Map<IndexField, Index<?, V>> indexes = new HashMap<>();

    @Override
    public <T> Index<T, V> getIndex(IndexField<T, ?> selector) {
        // Unchecked cast: the map uses raw field keys, so the caller's T must match the index
        // stored for that field. A field that was never registered returns null.
        return (Index<T, V>) indexes.get(selector);
    }

    @Override
    public void clear() {
        for (Map.Entry<IndexField, Index<?, V>> entry : indexes.entrySet()) {
            entry.getValue().clear();
        }
    }

    public abstract void add(V item);

    /**
     * True when no index holds any value.
     */
    @Override
    public boolean isEmpty() {
        for (Index<?, V> index : indexes.values()) {
            if (!index.keys().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasIndexes() {
        return !indexes.isEmpty();
    }

    public abstract void remove(V item);

    public <T> void addValue(IndexField<T, ?> selector, T indexValue, V item) {
        Index<T, V> index = getIndex(selector);
        // Null index values are skipped, so an item with no value for a field is put in no bucket
        // of that index.
        if (indexValue != null) {
            index.addValue(indexValue, item);
        }
    }

    public <T> void removeValue(IndexField<T, ?> selector, T indexValue, V item) {
        Index<T, V> index = getIndex(selector);
        if (indexValue != null) {
            index.removeValue(indexValue, item);
        }
    }

    /**
     * Walks every bucket of one field's index and drops the items whose ids are in ids, with this
     * holder acting as the Evaluator for each item's id.
     */
    public <T> void removeByIds(IndexField<T, ?> field, Collection<ROW_ID> ids) {
        Index<T, V> index = getIndex(field);
        Iterator itemsListIterator = index.values().iterator();
        while (itemsListIterator.hasNext()) {
            SortedUniqueList vs = (SortedUniqueList) itemsListIterator.next();
            if (vs != null) {
                vs.removeById(ids, this);
                // A bucket left empty is removed through the iterator, so no empty bucket stays in
                // the index.
                if (vs.isEmpty()) {
                    itemsListIterator.remove();
                }
            }
        }
    }

    public Map<IndexField, Index<?, V>> getIndexes() {
        return indexes;
    }

    public abstract IndexHolder<ROW_ID, V> copy();
}
