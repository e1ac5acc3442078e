/*
 * Pairs a cache key with its value and compares holders by both parts, so they can be checked for
 * equality or kept in sets and map keys.
 */
package ru.pelraro.data.cache;

/**
 * A cached object (the value) together with the id it is cached under (the key); the value may be
 * null where only the key matters, as for a removal.
 */
public class CacheObjectHolder<ID, T> {

    private final ID key;
    private final T value;

    public CacheObjectHolder(ID key, T value) {
        this.key = key;
        this.value = value;
    }

    public ID getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CacheObjectHolder<?, ?> that = (CacheObjectHolder<?, ?>) o;
        // A null is equal only to a null, so two holders that each have a null key and a null
        // value are equal.
        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        // Combines the same two fields as equals, so equal holders get equal hashes; a holder with
        // a null key and a null value hashes to 0.
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CacheObjectHolder{" + "key=" + key + ", value=" + value + '}';
    }
}
