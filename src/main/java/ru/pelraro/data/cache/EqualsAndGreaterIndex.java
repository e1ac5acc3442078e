/*
 * Index in which the list stored under each key holds every value added with that key or a greater
 * one, kept in a TreeMap so neighbouring keys can be found. addValue keeps this rule by seeding a
 * new key's list from its neighbour and adding the value to every key up to its own. Lookups for
 * keys that are not stored use the next higher key, so a lookup always yields the values whose key
 * is greater than or equal to the requested one.
 */
package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EqualsAndGreaterIndex<K extends Comparable<K>, V extends Comparable<V>> implements Index<K, V> {
    private final TreeMap<K, SortedUniqueList<V>> entries = new TreeMap<>();

    public EqualsAndGreaterIndex() {
    }

    /**
     * Builds a new SortedUniqueList from each source list, so later adds and removes on the copy
     * do not change the source lists.
     */
    private EqualsAndGreaterIndex(Map<K, SortedUniqueList<V>> source) {
        for (Map.Entry<K, SortedUniqueList<V>> katvEntry : source.entrySet()) {
            entries.put(katvEntry.getKey(), new SortedUniqueList<V>(katvEntry.getValue()));
        }
    }

    @Override
    public V addValue(K key, V value) {

        SortedUniqueList<V> kvSortedUniqueList = entries.get(key);
        //if there is no such key
        if (kvSortedUniqueList == null) {
            //if this is first added item, just add it
            if (entries.isEmpty()) {
                putNewList(key, value);
                // if key is the lowest
            } else if (firstKey().compareTo(key) > 0) {
                prependList(key, value);
                //if has greatest
            } else if (lastKey().compareTo(key) < 0) {
                appendList(key, value);
                //if lies between
            } else {
                //at first create a copy value
                copyUpperList(key);
                //then add value to all keys up to this one
                fillRange(firstKey(), key, value);
            }
        } else {
            //if there is such key, add value to all previous
            fillRange(firstKey(), key, value);
        }

        return value;
    }

    private void putNewList(K key, V value) {
        SortedUniqueList<V> valueSortedUniqueList = new SortedUniqueList<V>();
        valueSortedUniqueList.add(value);
        entries.put(key, valueSortedUniqueList);
    }

    /**
     * A new lowest key sees every stored value, so it starts from the old first list plus the new
     * value.
     */
    private void prependList(K key, V value) {
        SortedUniqueList<V> firstEntry = new SortedUniqueList<V>(entries.firstEntry().getValue());
        firstEntry.add(value);
        entries.put(key, firstEntry);
    }

    /**
     * A new highest key starts empty, then the value is added to every key, the new one included.
     */
    private void appendList(K key, V value) {
        entries.put(key, new SortedUniqueList<V>());
        fillRange(firstKey(), lastKey(), value);
    }

    private void fillRange(K from, K to, V value) {
        //copy keys into a sorted list to select the range by index
        SortedUniqueList<K> keys = new SortedUniqueList<K>();
        for (K k : entries.keySet()) {
            keys.add(k);
        }
        // The range is inclusive of both ends, hence the +1 on the index of to.
        List<K> subKeys = keys.subList(keys.indexOf(from), keys.indexOf(to) + 1);
        for (K k : subKeys) {
            SortedUniqueList<V> vSortedUniqueList = entries.get(k);
            vSortedUniqueList.add(value);
        }
    }

    private void copyUpperList(K key) {
        SortedUniqueList<V> src = entries.higherEntry(key).getValue();
        SortedUniqueList<V> cpy = new SortedUniqueList<V>(src);
        entries.put(key, cpy);
    }

    /**
     * Returns the stored list itself, not a copy, except for the fresh empty list when the key is
     * above every stored key. A key at or below the first key gets the first list; with 10, 15 and
     * 20 stored, key 12 gets the list of 15.
     */
    public SortedUniqueList<V> getRange(K key) {

        //special case
        if (entries.size() == 0 || key.compareTo(lastKey()) > 0) {
            return new SortedUniqueList<V>();
        }

        if (firstKey().compareTo(key) >= 0) {
            return  entries.firstEntry().getValue();
        }

        SortedUniqueList<V> kvSortedUniqueList = entries.get(key);

        if (kvSortedUniqueList == null) {
            kvSortedUniqueList = entries.higherEntry(key).getValue();
        }

        return kvSortedUniqueList;
    }

    @Override
    public List<V> lookup(K key) {
        return getRange(key);
    }

    /**
     * The key is ignored: the value is removed from every list, then pruneEmpty tidies up.
     */
    @Override
    public void removeValue(K key, V value) {
        Set<java.util.Map.Entry<K, SortedUniqueList<V>>> entryList = entries.entrySet();

        for (java.util.Map.Entry<K, SortedUniqueList<V>> entry : entryList) {
            SortedUniqueList<V> list = entry.getValue();
            list.remove(value);
        }
        pruneEmpty();
    }

    /**
     * Drops keys whose list is empty or equal to the next key's list; lookups for a dropped key
     * then reach that next key through higherEntry and get the same values.
     */
    private void pruneEmpty() {

        ArrayList<K> keys = new ArrayList<K>();
        keys.addAll(entries.keySet());
        for (int i = 0; i < keys.size(); i++) {
            K key = keys.get(i);
            SortedUniqueList<V> list = entries.get(key);

            boolean sameAsNext = i != keys.size() - 1 &&
                    list.equals(entries.get(keys.get(i + 1)));
            if (list.size() == 0 || sameAsNext) {
                entries.remove(key);
            }
        }
    }

    /**
     * Returns the live key set of the TreeMap, in ascending order.
     */
    @Override
    public Set<K> keys() {
        return entries.keySet();
    }

    @Override
    public Collection<? extends List<V>> values() {
        return entries.values();
    }

    @Override
    public void clear() {
        entries.clear();
    }

    @Override
    public EqualsAndGreaterIndex<K, V> copy() {
        Map<K, SortedUniqueList<V>> entries = getEntries();
        return new EqualsAndGreaterIndex<K, V>(entries);
    }

    @Override
    public Collection<? extends List<V>> lookupAll(K key) {
        SortedUniqueList<V> range = getRange(key);
        if (range != null) {
            return Collections.singletonList(range);
        } else {
            return Collections.emptyList();
        }
    }

    protected Map<K, SortedUniqueList<V>> getEntries() {
        return entries;
    }

    private K firstKey() {
        return entries.firstKey();
    }

    private K lastKey() {
        return entries.lastKey();
    }

}
