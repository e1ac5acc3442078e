/*
 * Blocking queue that hands out elements ordered by their priority value, smallest by compareTo
 * first, and first-in first-out among equal priorities. Each priority value has its own
 * ConditionedArrayQueue, created on demand by queueFor and kept in queuesByPriority, while
 * priorities holds the same keys in sorted order so firstNonEmptyQueue finds the head by walking
 * from the smallest key. One ReentrantLock guards both maps and the shared count; takers wait on
 * notEmpty and putters wait on the not-full condition of their own priority's queue, all built
 * from that lock. The BlockingQueue methods delegate to the *Prioritized and *Head methods below.
 */
package ru.pelraro.utils.datastructures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.SortedSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingPriorityQueue<P extends Comparable<P>, E extends Prioritized<P>>
        extends AbstractQueue<E>
        implements BlockingQueue<E> {

    /**
     * The single lock for all state; notEmpty and every per-priority not-full condition are
     * created from it, so each await releases this lock while waiting.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    /**
     * Maps each priority to its FIFO queue; an entry can remain with an empty queue (after remove,
     * drainTo, or a refused offer), which firstNonEmptyQueue skips.
     */
    private final Map<P, ConditionedQueue<E>> queuesByPriority;
    /**
     * Ascending key order decides which queue is served first: with Integer priorities 1 and 5
     * queued, the element with priority 1 comes out first.
     */
    private final SortedSet<P> priorities;
    /**
     * capacity is not changed anywhere in this class, so remainingCapacity reaches zero only when
     * count reaches Integer.MAX_VALUE.
     */
    private int capacity = Integer.MAX_VALUE;
    /**
     * Total number of elements across all per-priority queues, adjusted under the lock on each
     * insert and removal and reset by clear.
     */
    private int count = 0;

    public BlockingPriorityQueue() {
        queuesByPriority = new ConcurrentHashMap<>();
        priorities = new ConcurrentSkipListSet<>();
    }

    @Override
    public boolean add(@NonNull E element) {
        return addPrioritized(element);
    }

    @Override
    public E element() {
        return headOrThrow();
    }

    @Override
    public boolean offer(@NonNull E element) {
        return offerPrioritized(element);
    }

    @Override
    public boolean offer(@NonNull E element, long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        return offerPrioritizedTimed(element, timeout, unit);
    }

    @Override
    public E peek() {
        return peekHead();
    }

    @Override
    public E poll() {
        return pollHead();
    }

    @Override
    public E poll(long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        return pollHeadTimed(timeout, unit);
    }

    @Override
    public void put(@NonNull E element) throws InterruptedException {
        putPrioritized(element);
    }

    @Override
    public E remove() {
        return removeHead();
    }

    @Override
    public E take() throws InterruptedException {
        return takeHead();
    }

    public boolean addPrioritized(@NonNull E element) {
        return offerPrioritized(element);
    }

    /**
     * Rejects null and the queue itself, then offers each element in turn; returns true if at
     * least one was accepted, and a refused element does not stop the rest.
     */
    @Override
    public boolean addAll(@Nullable Collection<? extends E> c) {
        if (c == null) {
            throw new NullPointerException();
        }
        if (c == this) {
            throw new IllegalArgumentException();
        }
        boolean modified = false;
        for (E t : c) {
            if (addPrioritized(t)) {
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Empties every queue and both maps under the lock and resets count, so the next insert
     * recreates its priority's queue.
     */
    @Override
    public void clear() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            for (Map.Entry<P, ConditionedQueue<E>> conditionedQueueEntry : queuesByPriority.entrySet()) {
                ConditionedQueue<E> queue = conditionedQueueEntry.getValue();
                queue.clear();
            }
            queuesByPriority.clear();
            priorities.clear();
            count = 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Non-blocking insert: null is refused with false rather than an exception. queueFor registers
     * the priority before the capacity check, so a refused element can leave an empty queue
     * registered. On success the element goes to the tail of its priority's queue and one taker
     * waiting on notEmpty is woken.
     */
    public boolean offerPrioritized(@Nullable E element) {
        if (element == null) {
            return false;
        }
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ConditionedQueue<E> queue = queueFor(element.getPriority());
            if (remainingCapacity() <= 0 || queue.remainingCapacity() <= 0) {
                return false;
            }
            queue.offer(element);
            ++count;
            notEmpty.signal();
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the head like pollHead, but throws NoSuchElementException when nothing is queued.
     */
    @Nullable
    public E removeHead() {
        E x;

        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ConditionedQueue<E> queue = firstNonEmptyQueue();
            if (queue == null || queue.isEmpty()) {
                throw new NoSuchElementException();
            }
            x = queue.remove();
            --count;
            // Dropping the emptied queue keeps firstNonEmptyQueue from walking stale keys; the
            // next insert at that priority recreates it.
            removeQueueIfEmpty(queue, x.getPriority());
        } finally {
            lock.unlock();
        }
        return x;
    }

    /**
     * Returns null rather than throwing when no queue holds an element.
     */
    public E pollHead() {
        E x;

        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ConditionedQueue<E> queue = firstNonEmptyQueue();
            if (queue == null || queue.isEmpty()) {
                return null;
            }
            x = queue.poll();
            --count;
            // Wakes one putter blocked on this priority's queue, since an element just left it.
            queue.getNotFullCondition().signal();
            // Runs after poll so isEmpty sees the removal; x is non-null because
            // firstNonEmptyQueue only returns a queue holding an element.
            removeQueueIfEmpty(queue, x.getPriority());
        } finally {
            lock.unlock();
        }
        return x;
    }

    /**
     * Looks at the head of the first non-empty queue in priority order without removing it; throws
     * when nothing is queued, whereas peekHead below returns null.
     */
    @NonNull
    public E headOrThrow() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            Queue<E> queue = firstNonEmptyQueue();
            if (queue == null || queue.isEmpty()) {
                throw new NoSuchElementException();
            }
            return queue.peek();
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    public E peekHead() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            Queue<E> queue = firstNonEmptyQueue();
            if (queue == null || queue.isEmpty()) {
                return null;
            }
            return queue.peek();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Blocking insert; a null element is ignored without error. It waits on the not-full condition
     * of the element's own priority queue while either that queue or the queue as a whole has no
     * room.
     */
    public void putPrioritized(@Nullable E element) throws InterruptedException {
        if (element == null) {
            return;
        }
        final ReentrantLock lock = this.lock;

        lock.lockInterruptibly();
        try {
            ConditionedQueue<E> queue = null;
            try {
                // queueFor runs again on every wake-up, so a queue dropped by removeQueueIfEmpty
                // and recreated meanwhile is picked up instead of the stale one.
                while ((queue = queueFor(element.getPriority())).remainingCapacity() == 0
                        || remainingCapacity() == 0) {
                    queue.getNotFullCondition().await();
                }
            } catch (InterruptedException ie) {
                // An interrupted waiter may have absorbed a signal meant for another putter, so it
                // passes one on before rethrowing.
                queue.getNotFullCondition().signal(); // propagate notification
                throw ie;
            }
            queue.offer(element);
            ++count;
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Like putPrioritized but returns false once the timeout is used up; awaitNanos returns the
     * time left, so with 100 ms and a wake-up after 30 ms the next wait gets about 70 ms.
     */
    public boolean offerPrioritizedTimed(@Nullable E element, long timeout,
            @NonNull TimeUnit unit) throws InterruptedException {
        if (element == null) {
            return false;
        }
        long nanos = unit.toNanos(timeout);
        final ReentrantLock lock = this.lock;

        lock.lockInterruptibly();
        try {
            ConditionedQueue<E> queue;
            while ((queue = queueFor(element.getPriority())).remainingCapacity() <= 0
                    || remainingCapacity() <= 0) {
                if (nanos <= 0) {
                    return false;
                }
                try {
                    nanos = queue.getNotFullCondition().awaitNanos(nanos);
                } catch (InterruptedException ie) {
                    queue.getNotFullCondition().signal(); // propagate notification
                    throw ie;
                }
            }
            queue.offer(element);
            ++count;
            // queueFor already added this priority under the same lock, so this add leaves the
            // sorted set unchanged.
            priorities.add(element.getPriority());
            notEmpty.signal();
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Blocks on notEmpty until some queue holds an element, rescanning after each wake-up because
     * a signal only says an insert happened.
     */
    public E takeHead() throws InterruptedException {
        E x;
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            ConditionedQueue<E> queue = firstNonEmptyQueue();
            while (queue == null) {
                try {
                    notEmpty.await();
                    queue = firstNonEmptyQueue();
                } catch (InterruptedException ie) {
                    notEmpty.signal(); // propagate notification
                    throw ie;
                }
            }
            x = queue.poll();
            --count;
            removeQueueIfEmpty(queue, x.getPriority());
            // The condition still belongs to the shared lock even if its queue was just dropped,
            // so a putter waiting on it wakes and fetches its queue afresh.
            queue.getNotFullCondition().signal();
        } finally {
            lock.unlock();
        }
        return x;
    }

    /**
     * Timed take: each pass scans for a head and otherwise waits on notEmpty for the remaining
     * nanos; a zero or negative timeout makes it behave like pollHead.
     */
    public E pollHeadTimed(long timeout, @NonNull TimeUnit unit)
            throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        E x;
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            for (; ; ) {
                ConditionedQueue<E> queue = firstNonEmptyQueue();
                if (queue != null) {
                    x = queue.poll();
                    --count;
                    queue.getNotFullCondition().signal();
                    removeQueueIfEmpty(queue, x.getPriority());
                    break;
                }
                if (nanos <= 0) {
                    return null;
                }
                try {
                    nanos = notEmpty.awaitNanos(nanos);
                } catch (InterruptedException ie) {
                    notEmpty.signal(); // propagate notification
                    throw ie;
                }

            }
        } finally {
            lock.unlock();
        }
        return x;
    }

    /**
     * Returns the number of additional elements that this queue can ideally (in the absence of
     * memory or resource constraints) accept without blocking, or {@code Integer.MAX_VALUE} if
     * there is no intrinsic limit.
     *
     * <p> Note that you <em>cannot</em> always tell if an attempt to insert an element will succeed
     * by inspecting {@code remainingCapacity} because it may be the case that another thread is
     * about to insert or remove an element.
     */
    public int remainingCapacity() {
        return capacity - count;
    }

    /**
     * Casts o to E to read its priority and removes the first equal element from that priority's
     * queue only; an emptied queue stays registered.
     */
    public boolean remove(@NonNull Object o) {
        final ReentrantLock lock = this.lock;
        E tmpElement = (E) o;
        boolean removed = false;
        ConditionedQueue<E> queue = queuesByPriority.get(tmpElement.getPriority());

        lock.lock();
        try {
            if (queue != null && queue.remove(o)) {
                removed = true;
                --count;
            }
        } finally {
            lock.unlock();
        }
        return removed;
    }

    /**
     * Null gives false; otherwise one equal element is removed per entry of c, so an object listed
     * twice in c removes two equal elements.
     */
    @Override
    public boolean removeAll(@Nullable Collection<?> c) {
        if (c == null) {
            return false;
        }
        boolean removed = false;
        for (Object o : c) {
            if (remove(o)) {
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public boolean retainAll(@Nullable Collection<?> c) {
        return false;
    }

    /**
     * Reads count without taking the lock.
     */
    @Override
    public int size() {
        return count;
    }

    /**
     * Snapshot taken under the lock in head-first order: ascending priority, then insertion order
     * within a priority, the same order pollHead would return them.
     */
    @NonNull
    @Override
    public Object[] toArray() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            List<E> tmpList = new ArrayList<>();
            for (P p : priorities) {
                ConditionedQueue<E> queue = queuesByPriority.get(p);
                if (queue != null) {
                    tmpList.addAll(queue);
                }
            }
            return tmpList.toArray();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same ordering as toArray(), written into a when it is large enough.
     */
    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] a) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            List<E> tmpList = new ArrayList<>();
            for (P p : priorities) {
                ConditionedQueue<E> queue = queuesByPriority.get(p);
                if (queue != null) {
                    tmpList.addAll(queue);
                }
            }
            return tmpList.toArray(a);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns {@code true} if this queue contains the specified element. More formally, returns
     * {@code true} if and only if this queue contains at least one element {@code e} such that
     * {@code o.equals(e)}.
     *
     * @param o object to be checked for containment in this queue
     *
     * @return {@code true} if this queue contains the specified element
     */
    @Override
    public boolean contains(@NonNull Object o) {
        // Scans every per-priority queue without taking the lock; null returns false.
        if (o == null) {
            return false;
        }
        for (Map.Entry<P, ConditionedQueue<E>> entry : queuesByPriority.entrySet()) {
            if (entry.getValue().contains(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty collection gives false; otherwise every element must be found by contains.
     */
    @Override
    public boolean containsAll(@Nullable Collection<?> c) {
        if (c == null || c.isEmpty()) {
            return false;
        }
        for (E element : (Collection<E>) c) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Iterates over a toArray snapshot, so inserts and removals made after this call are not seen
     * by the iterator.
     */
    @NonNull
    @Override
    public Iterator<E> iterator() {
        return new BlockingPriorityQueueIterator(toArray());
    }

    /**
     * Moves every element into c in priority order and subtracts the moved total from count; the
     * emptied queues stay registered.
     */
    public int drainTo(@Nullable Collection<? super E> c) {
        if (c == null) {
            throw new NullPointerException();
        }
        if (c == this) {
            throw new IllegalArgumentException();
        }
        int n = 0;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            for (P p : priorities) {
                ConditionedQueue<E> queue = queuesByPriority.get(p);
                if (queue != null) {
                    n += queue.drainTo(c);
                }
            }
            count -= n;
        } finally {
            lock.unlock();
        }
        return n;
    }

    /**
     * Fills c up to maxElements in priority order, each queue giving the smaller of its size and
     * maxElements - n. With maxElements 5 and queues of 3 and 4, the first gives 3, the second 2,
     * and later queues are asked for 0.
     */
    public int drainTo(@Nullable Collection<? super E> c, int maxElements) {
        if (c == null) {
            throw new NullPointerException();
        }
        if (c == this) {
            throw new IllegalArgumentException();
        }
        int n = 0;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            for (P p : priorities) {
                ConditionedQueue<E> queue = queuesByPriority.get(p);
                if (queue != null) {
                    int queueSize = queue.size();
                    n += queue.drainTo(c, queueSize <= maxElements - n ? queueSize : maxElements - n);
                }
            }
            count -= n;
        } finally {
            lock.unlock();
        }
        return n;
    }

    /**
     * Walks priorities in ascending order and returns the first queue holding an element, or null;
     * every caller holds the lock.
     */
    @Nullable
    private ConditionedQueue<E> firstNonEmptyQueue() {
        for (P p : priorities) {
            ConditionedQueue<E> queue = queuesByPriority.get(p);
            if (queue != null && !queue.isEmpty()) {
                return queue;
            }
        }
        return null;
    }

    /**
     * The not-full condition must come from the shared lock, because waiters call await on it
     * while holding that lock.
     */
    private ConditionedQueue<E> createQueue(ReentrantLock lock) {
        ConditionedQueue<E> queue = new ConditionedArrayQueue<>();
        queue.setNotFullCondition(lock.newCondition());
        return queue;
    }

    /**
     * Adds the priority to the sorted set on every call, then creates the queue if missing; all
     * callers hold the lock, so one priority never gets two queues.
     */
    private ConditionedQueue<E> queueFor(P priority) {
        priorities.add(priority);
        ConditionedQueue<E> queue = queuesByPriority.get(priority);
        if (queue == null) {
            queue = createQueue(lock);
            queuesByPriority.put(priority, queue);
        }
        return queue;
    }

    /**
     * Removes the map entry and the sorted key together so the two structures stay in step.
     */
    private void removeQueueIfEmpty(Queue queue, P priority) {
        if (queue.isEmpty()) {
            queuesByPriority.remove(priority);
            priorities.remove(priority);
        }
    }

    /**
     * Walks a fixed snapshot; lastReturned is -1 before the first next and after each remove, so
     * remove without a preceding next throws IllegalStateException.
     */
    private class BlockingPriorityQueueIterator implements Iterator<E> {

        int cursor;

        int lastReturned = -1;
        final Object[] snapshot;

        BlockingPriorityQueueIterator(Object[] snapshot) {
            this.snapshot = snapshot;
        }

        public boolean hasNext() {
            return cursor < snapshot.length;
        }

        public E next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            lastReturned = cursor;
            return (E) snapshot[cursor++];
        }

        /**
         * Removes by equality from the live queues, not the snapshot: each queue holding an equal
         * element loses one, and count drops once per removal.
         */
        public void remove() {
            if (lastReturned < 0) {
                throw new IllegalStateException();
            }
            Object elementToRemove = snapshot[lastReturned];
            lastReturned = -1;
            lock.lock();
            try {
                for (P p : priorities) {
                    ConditionedQueue<E> queue = queuesByPriority.get(p);
                    if (queue != null && queue.remove(elementToRemove)) {
                        --count;
                    }
                }
            } finally {
                lock.unlock();
            }

        }
    }
}
