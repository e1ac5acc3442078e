/*
 * Keeps the elements in an ArrayList ordered by compareElements, which uses the comparator or else
 * casts each element to Comparable. insert finds the slot with upperBound and shifts the later
 * elements right. Removal and clearing go straight to the backing list.
 */
package ru.pelraro.utils.datastructures;

import androidx.annotation.Nullable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.RandomAccess;

/**
 * A list kept sorted on every insert, by a comparator or else by the elements' natural order
 * (the elements must then be Comparable). Equal elements are all kept; a new one goes after the
 * ones it equals, so they stay in insertion order. Elements can only be added through add or
 * insert; positional add and set are not supported, since they could break the order.
 */
public class SortedList<T> extends AbstractList<T> implements RandomAccess {

    private final List<T> items = new ArrayList<>();
    @Nullable
    private final Comparator<? super T> comparator;

    public SortedList() {
        this(null);
    }

    public SortedList(@Nullable Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public boolean add(T element) {
        insert(element);
        return true;
    }

    /**
     * Inserts the element at its sorted position and returns that position.
     */
    public int insert(T element) {
        int index = upperBound(element);
        items.add(index, element);
        // Bumping modCount makes an iterator that is open during the insert throw
        // ConcurrentModificationException instead of skipping or repeating elements.
        modCount++;
        return index;
    }

    /**
     * Binary search with the list's order: the index of an equal element if there is one,
     * otherwise (-(insertion point) - 1).
     */
    public int binarySearch(T element) {
        // With several equal elements, the index of any one of them may come back.
        return Collections.binarySearch(items, element, this::compareElements);
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public T remove(int index) {
        T removed = items.remove(index);
        modCount++;
        return removed;
    }

    @Override
    public void clear() {
        items.clear();
        modCount++;
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * First index whose element compares greater than the given one.
     */
    private int upperBound(T element) {
        int low = 0;
        int high = items.size();
        while (low < high) {
            // The unsigned shift halves the sum without overflowing into a negative number.
            int middle = (low + high) >>> 1;
            // Using <= steps past equal elements, which keeps insertion order. Example: inserting
            // 3 into [1, 3, 3, 5] sets low to 3 at middle 2, then high to 3 at middle 3, so the
            // new 3 lands at index 3, after the old ones.
            if (compareElements(items.get(middle), element) <= 0) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        return low;
    }

    @SuppressWarnings("unchecked")
    private int compareElements(T first, T second) {
        if (comparator != null) {
            return comparator.compare(first, second);
        }
        // Without a comparator, an element that is not Comparable throws ClassCastException here.
        // That happens at the first comparison, which runs only once the list is non-empty.
        return ((Comparable<Object>) first).compareTo(second);
    }
}
