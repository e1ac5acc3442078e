/*
 * Single getter, generic in the priority type P.
 */
package ru.pelraro.utils.datastructures;

/**
 * An element that carries the priority a priority queue orders it by.
 */
public interface Prioritized<P> {
    P getPriority();
}
