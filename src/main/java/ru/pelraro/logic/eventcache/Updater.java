/*
 * Generic bridge that replays a cached value to a listener of the matching type.
 */
package ru.pelraro.logic.eventcache;

/**
 * Delivers a cached value of type T to a listener of type L through the listener callback the
 * value belongs to.
 */
public interface Updater<T, L> {

    void update(L listener, T value);
}
