/*
 * Strategy contract for hashing, comparing, describing and copying values of one type.
 */
package ru.pelraro.logic.eventcache.descriptor;

public interface FieldDescriptor<T> {
    
    int hash(T value);
    boolean isEqual(T item1, T item2);
    String describe(T item);
    T copy(T value);
}
