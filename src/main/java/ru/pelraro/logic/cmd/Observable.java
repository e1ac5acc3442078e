/*
 * Registration contract for callbacks of type T: add one, remove one, or clear them all.
 */
package ru.pelraro.logic.cmd;

public interface Observable<T> {
    void add(T callback);

    void remove(T callback);

    void clear();
}
