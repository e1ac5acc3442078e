/*
 * Queue that adds the draining and capacity methods of BlockingQueue, plus a not-full Condition
 * that can be read and replaced.
 */
package ru.pelraro.utils.datastructures;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.locks.Condition;

/**
 * A sub-queue of a blocking queue that carries the not-full condition its producers wait on; the
 * condition belongs to the owning queue's lock.
 */
public interface ConditionedQueue<E> extends Queue<E> {

    /**
     * The Condition belongs to the owning queue's lock, so await and signal on it are allowed only
     * while that lock is held.
     */
    Condition getNotFullCondition();

    void setNotFullCondition(Condition condition);

    /**
     * Moves every element, head first, into the collection and returns how many moved.
     */
    int drainTo(Collection<? super E> c);

    /**
     * Moves at most maxElements elements, head first, and returns how many moved.
     */
    int drainTo(Collection<? super E> c, int maxElements);

    /**
     * How many more elements fit, Integer.MAX_VALUE when unbounded.
     */
    int remainingCapacity();
}
