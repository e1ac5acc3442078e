/*
 * Comparator that calls first.compareTo(second), so a null first element throws
 * NullPointerException.
 */
package ru.pelraro.utils.datastructures;

import java.util.Comparator;

/**
 * Orders elements by their own compareTo.
 */
public class NaturalOrderComparator<T extends Comparable<? super T>> implements Comparator<T> {

    @Override
    public int compare(T first, T second) {
        return first.compareTo(second);
    }
}
