/*
 * Exact-match Index that maps each key to a sorted list of unique values in a ConcurrentHashMap. A
 * bucket is created on the first add for its key and removed once its last value is gone, so
 * keys() lists only keys that still have values.
 */
package ru.pelraro.data.cache;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HashMapIndex<K, V extends Comparable<V>> implements Index<K, V> {

    private Map<K, SortedUniqueList<V>> buckets = new ConcurrentHashMap<K, SortedUniqueList<V>>();

    public HashMapIndex() {
    }

    private HashMapIndex(Map<K, SortedUniqueList<V>> source) {
        for (Map.Entry<K, SortedUniqueList<V>> katvEntry : source.entrySet()) {
            buckets.put(katvEntry.getKey(), new SortedUniqueList<V>(katvEntry.getValue()));
        }
    }

    @Override
    public V addValue(K key, V value) {
        SortedUniqueList<V> list = buckets.get(key);

        if (list == null) {
            list = new SortedUniqueList<V>();
            buckets.put(key, list);
        }
        list.add(value);
        return value;
    }

    /**
     * Returns the stored list itself, or null when the key has no values.
     */
    @Nullable
    public SortedUniqueList<V> getList(K key) {
        return buckets.get(key);
    }

    /**
     * Returns null for an absent key, whereas lookupAll returns an empty collection.
     */
    @Override
    @Nullable
    public List<V> lookup(K key) {
        return getList(key);
    }

    @Override
    public void removeValue(K key, V value) {
        SortedUniqueList<V> list = buckets.get(key);
        if (list != null) {
            list.remove(value);
            if (list.isEmpty()) {
                buckets.remove(key);
            }
        }
    }

    @Override
    public Set<K> keys() {
        return buckets.keySet();
    }

    @Override
    public Collection<SortedUniqueList<V>> values() {
        return buckets.values();
    }

    @Override
    public void clear() {
        buckets.clear();
    }

    @Override
    public Collection<? extends List<V>> lookupAll(K key) {
        SortedUniqueList<V> list = getList(key);
        if (list != null){
            return Collections.singletonList(list);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public Index<K, V> copy() {
        return new HashMapIndex<K, V>(buckets);
    }
}
