/*
 * Lets generic code read and assign an entity's own key, whatever its type.
 */
package ru.pelraro.data.entities;

/**
 * An entity keyed by an id of type T; the id is what merges, caches and DAOs match rows on.
 */
public interface Identifier<T> {

    T getId();

    void setId(T id);
}
