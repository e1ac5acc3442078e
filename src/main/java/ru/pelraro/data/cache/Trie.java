/*
 * A map-like contract over string keys, with put, get, remove, membership test, clear and key
 * listing, plus one lookup that returns the values of every key beginning with a given prefix.
 */
package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.Set;

/**
 * String-keyed map that can also list the values of all keys starting with a prefix.
 */
public interface Trie<V> {

    void put(String key, V value);

    V get(String key);

    void remove(String key);

    boolean containsKey(String key);

    void clear();

    Set<String> keySet();

    Collection<V> getWithPrefix(String prefix);
}
