/*
 * A minimal contract for an id-keyed cache whose change notifications can be locked.
 */
package ru.pelraro.data.cache;

public interface Cache<T, ID> extends NotificationLockable {
    void add(T item);

    void put(ID id, T item);

    void clear();

    void remove(ID id);

    int size();

    T get(ID id);
}
