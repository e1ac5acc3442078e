/*
 * Keeps a read-only list of values, built from a CircularBuffer over the inputs, along with a read
 * position that starts at zero. current() reads at that position. next() moves the position
 * forward by one and then reads. Because next() changes state, callers take a copy() before
 * reading so that the holder they copied is never moved.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.utils.datastructures.CircularBuffer;

public class ContentEntryHolder<V> {

    private final List<V> entries;

    /**
     * Position in entries used by current(). Only next() changes it.
     */
    private int index;

    private ContentEntryHolder(List<V> entries) {
        this(entries, 0);
    }

    private ContentEntryHolder(List<V> entries, int initialValue) {
        this.entries = Collections.unmodifiableList(new CircularBuffer<V>(entries));
        index = initialValue;
    }

    public final V current() {
        return entries.get(index);
    }

    /**
     * Pre-increments, so on a fresh holder this returns the entry at index 1. For example, with
     * two entries it returns the second.
     */
    public final V next() {
        return entries.get(++this.index);
    }

    /**
     * The copy wraps the same entries but always starts at index 0. It does not keep this holder's
     * current position.
     */
    public ContentEntryHolder<V> copy() {
        return new ContentEntryHolder<V>(entries);
    }

    public static <V> ContentEntryHolder<V> of(V... values) {
        return new ContentEntryHolder<V>(Arrays.asList(values));
    }
}
