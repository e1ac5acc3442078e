/*
 * One method whose direction is fixed: it reads from source and writes into out.
 */
package ru.pelraro.logic.content;

/**
 * Copies the state of one entity into another of the same type, so a cached instance can take the
 * values of a freshly loaded one and stay the instance everyone holds.
 */
public interface EntityMapper<T> {

    void mapFrom(T source, T out);
}
