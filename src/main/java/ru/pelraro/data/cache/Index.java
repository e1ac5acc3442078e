/*
 * Contract of a secondary index that maps keys to lists of values, with lookup, add and remove by
 * key, enumeration, clearing and copying; HashMapIndex and EqualsAndGreaterIndex implement it.
 */
package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface Index<K, V> extends Copyable<Index<K, V>> {

    Collection<? extends List<V>> lookupAll(K key);

    Set<K> keys();

    void removeValue(K key, V value);

    V addValue(K key, V value);

    Collection<? extends List<V>> values() ;

    List<V> lookup(K key);

    void clear();
}
