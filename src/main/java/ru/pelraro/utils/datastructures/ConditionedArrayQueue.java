/*
 * Unbounded ArrayDeque that also carries the not-full Condition BlockingPriorityQueue waits on; it
 * reports Integer.MAX_VALUE as remaining capacity, so the per-queue room check there is never what
 * blocks.
 */
package ru.pelraro.utils.datastructures;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.concurrent.locks.Condition;

public class ConditionedArrayQueue<E> extends ArrayDeque<E> implements ConditionedQueue<E> {

    private Condition mNotFullCondition;

    @Override
    public Condition getNotFullCondition() {
        return mNotFullCondition;
    }

    @Override
    public void setNotFullCondition(Condition condition) {
        mNotFullCondition = condition;
    }

    @Override
    public int drainTo(Collection<? super E> c) {
        int size = size();
        while (!isEmpty()) {
            c.add(pollFirst());
        }
        return size;
    }

    /**
     * Takes from the front: with 5 queued and maxElements 2, the first two move and 3 remain; a
     * maxElements at or above the size drains everything.
     */
    @Override
    public int drainTo(Collection<? super E> c, int maxElements) {
        if (maxElements >= size()) {
            return drainTo(c);
        }
        int elementsToAdd = 0;
        while (elementsToAdd < maxElements) {
            c.add(pollFirst());
            ++elementsToAdd;
        }
        return elementsToAdd;
    }

    public int getCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }
}
