/*
 * Read-only ring over a copied list. get maps any index onto the copy with floorMod, and
 * AbstractList builds iteration, contains and equals from get and size. add, set and remove are
 * left to AbstractList, which throws UnsupportedOperationException.
 */
package ru.pelraro.utils.datastructures;

import androidx.annotation.NonNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

/**
 * A fixed ring of elements: any index, also past the end or negative, wraps around the ring, so
 * with entries [a, b, c] index 3 is a again and index -1 is c. The size is the number of entries;
 * iteration goes once around the ring. The entries are copied, so later changes to the source
 * collection do not show.
 */
public class CircularBuffer<E> extends AbstractList<E> implements RandomAccess {

    private final List<E> entries;

    public CircularBuffer(@NonNull Collection<? extends E> entries) {
        this.entries = new ArrayList<>(entries);
    }

    /**
     * @throws IndexOutOfBoundsException when the ring is empty
     */
    @Override
    public E get(int index) {
        if (entries.isEmpty()) {
            throw new IndexOutOfBoundsException("Index " + index + " in an empty ring");
        }
        // Unlike %, floorMod never goes negative: with 3 entries, index -4 gives 2. The empty
        // check comes first because floorMod by 0 throws ArithmeticException.
        return entries.get(Math.floorMod(index, entries.size()));
    }

    @Override
    public int size() {
        return entries.size();
    }
}
