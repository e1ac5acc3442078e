/*
 * Keeps one Integer hash per key in a HashMap, guarded by the object's monitor.
 */
package ru.pelraro.utils.datastructures;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the last hash seen for each key, to tell whether something has changed since.
 */
public class HashStorage<K> {

    private final Map<K, Integer> hashes = new HashMap<>();

    /**
     * Stores the hash for the key unless the stored one equals it. Returns true when the hash was
     * stored, that is when the key had no hash yet or a different one.
     */
    public synchronized boolean putIfHasNotEqualHash(K key, int hash) {
        Integer previous = hashes.get(key);
        // The null check comes first because an absent key gives null, and unboxing null would
        // throw; == here compares int values, not Integer objects.
        if (previous != null && previous == hash) {
            return false;
        }
        hashes.put(key, hash);
        return true;
    }
}
