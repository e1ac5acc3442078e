/*
 * Wraps a PriorityBlockingQueue so that an element's priority can change while it is queued.
 * Elements are stored in FIFOEntry wrappers. Wrappers order by the element's priority and, on
 * ties, by a global insertion sequence, so equal priorities leave first-in first-out. Every
 * insertion registers the queue as the element's update listener. When an element reports a new
 * priority through onPriorityUpdate, the queue removes its entry, applies the priority and inserts
 * a fresh entry. The head-removing paths and drainTo detach the listener again.
 */
package ru.pelraro.utils.datastructures;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class UpdatablePriorityBlockingQueue<P extends Comparable<P>, E extends Prioritized<P> & PriorityUpdatable<P, E>> implements BlockingQueue<E>, PriorityUpdateListener<P, E> {
    /**
     * Holds wrappers, not elements; each public method unwraps them with getItem. The backing
     * queue is unbounded, so offers and puts never wait or fail for lack of capacity.
     */
    private PriorityBlockingQueue<FIFOEntry<P, E>> queue = new PriorityBlockingQueue<>();

    @Override
    public boolean add(E e) {
        return enqueue(e);
    }

    public boolean enqueue(E e) {
        e.setPriorityUpdateListener(this);
        return queue.add(new FIFOEntry<>(e));
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        boolean result = false;
        for (E elem: collection) {
            elem.setPriorityUpdateListener(this);
            if (queue.add(new FIFOEntry<>(elem))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public E element() {
        return headItem();
    }

    @Override
    public boolean offer(E e) {
        return offerPrioritized(e);
    }

    public boolean offerPrioritized(E e) {
        // Registering this queue as listener lets a later priority change re-sort the element;
        // every insertion path registers it.
        e.setPriorityUpdateListener(this);
        return queue.offer(new FIFOEntry<>(e));
    }

    @Override
    public E poll() {
        return pollItem();
    }

    @Override
    public E remove() {
        return removeHead();
    }

    public E removeHead() {
        // Throws NoSuchElementException on an empty queue. The listener is detached so that a
        // later priority change on the dequeued element no longer touches this queue.
        FIFOEntry<P, E> entry = queue.remove();
        entry.getItem().removePriorityUpdateListener(this);
        return entry.getItem();
    }

    @Override
    public void put(E e) throws InterruptedException {
        putPrioritized(e);
    }

    public void putPrioritized(E e) {
        e.setPriorityUpdateListener(this);
        // The backing queue is unbounded, so put returns at once and never waits. That is why this
        // helper can omit InterruptedException.
        queue.put(new FIFOEntry<>(e));
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        return offerWithTimeout(e, timeout, unit);
    }

    public boolean offerWithTimeout(E e, long timeout, TimeUnit unit) throws InterruptedException {
        e.setPriorityUpdateListener(this);
        return queue.offer(new FIFOEntry<>(e), timeout, unit);
    }

    public E pollItem() {
        FIFOEntry<P, E> entry = queue.poll();
        if (entry != null) {
            entry.getItem().removePriorityUpdateListener(this);
            return entry.getItem();
        } else {
            return null;
        }
    }

    public E headItem() {
        FIFOEntry<P, E> entry = queue.element();
        if (entry != null) {
            return entry.getItem();
        }
        return null;
    }

    @Override
    public E peek() {
        return peekItem();
    }

    public E peekItem() {
        FIFOEntry<P, E> entry = queue.peek();
        if (entry != null) {
            return entry.getItem();
        } else {
            return null;
        }
    }

    @Override
    public E take() throws InterruptedException {
        return takeItem();
    }

    public E takeItem() throws InterruptedException {
        // Blocks until an entry is available; an interrupt while waiting throws
        // InterruptedException.
        FIFOEntry<P, E> entry = queue.take();
        entry.getItem().removePriorityUpdateListener(this);
        return entry.getItem();
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        return pollWithTimeout(timeout, unit);
    }

    public E pollWithTimeout(long timeout, TimeUnit unit) throws InterruptedException {
        // Like pollItem and takeItem, this path detaches the element's update listener.
        FIFOEntry<P, E> entry = queue.poll(timeout, unit);
        if (entry != null) {
            entry.getItem().removePriorityUpdateListener(this);
            return entry.getItem();
        } else {
            return null;
        }
    }

    @Override
    public int remainingCapacity() {
        return queue.remainingCapacity();
    }

    @Override
    public boolean remove(Object o) {
        // Accepts either a wrapper or a bare element. toEntry maps a bare element to its wrapper
        // so the backing queue can match it with FIFOEntry.equals.
        return queue.remove(toEntry(o));
    }

    /**
     * Linear scan that returns the first wrapper whose item equals o. A FIFOEntry passes through
     * unchanged, and an element with no wrapper in the queue comes back as itself.
     */
    private Object toEntry(Object o) {
        if (o instanceof FIFOEntry) {
            return o;
        }
        for (FIFOEntry<P, E> entry : queue) {
            if (entry.getItem().equals(o)) {
                return entry;
            }
        }
        return o;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return queue.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean modified = false;
        // The backing iterator walks a snapshot, while it.remove deletes that entry from the live
        // queue. The collection's contains decides which items stay.
        for (Iterator<FIFOEntry<P, E>> it = queue.iterator(); it.hasNext(); ) {
            if (!collection.contains(it.next().getItem())) {
                it.remove();
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public Object[] toArray() {
        return itemList().toArray();
    }

    @Override
    public <T> T[] toArray(T[] ts) {
        return itemList().toArray(ts);
    }

    /**
     * The backing iterator follows no guaranteed order, so toArray results are not sorted by
     * priority.
     */
    private ArrayList<E> itemList() {
        ArrayList<E> items = new ArrayList<>();
        for (FIFOEntry<P, E> entry : queue) {
            items.add(entry.getItem());
        }
        return items;
    }

    @Override
    public boolean contains(Object o) {
        return queue.contains(toEntry(o));
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return queue.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        // Unwraps entries one at a time. Like the backing iterator it has no priority order, and
        // remove deletes from the live queue.
        return new BlockingQueueIterator(queue.iterator());
    }

    @Override
    public int drainTo(Collection<? super E> collection) {
        return drainTo(collection, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super E> collection, int maxElements) {
        int result;
        // Entries are drained into a temporary list first because the caller's collection takes
        // elements, not wrappers. Example: with 5 queued and maxElements 3, the three entries that
        // sort first move, in order, and 3 is returned.
        Collection<FIFOEntry<P, E>> collectionFIFO = new ArrayList<>();
        result = queue.drainTo(collectionFIFO, maxElements);
        for (FIFOEntry<P, E> entry : collectionFIFO) {
            entry.getItem().removePriorityUpdateListener(this);
            collection.add(entry.getItem());
        }
        return result;
    }

    @Override
    public void onPriorityUpdate(@NonNull P priority, @NonNull E itemToUpdate) {
        // The entry must leave the heap before setPriority runs, because its position depends on
        // the priority. Changing the priority in place could leave it out of order. Removal
        // matches on the item, so a fresh wrapper finds the queued one.
        boolean queued = remove(new FIFOEntry<>(itemToUpdate));
        itemToUpdate.setPriority(priority);
        if (queued) {
            // Only an element that was still queued goes back in. The new wrapper gets a new
            // sequence, so it lands behind others of equal priority. Example: A and B both at
            // priority 3, A queued first; updating A to 3 again puts B ahead.
            offerPrioritized(itemToUpdate);
        }
    }

    private class BlockingQueueIterator implements Iterator<E> {
        private Iterator<FIFOEntry<P, E>> delegate;

        public BlockingQueueIterator(Iterator<FIFOEntry<P, E>> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public E next() {
           return nextItem();
        }

        public E nextItem() {
            FIFOEntry<P, E> entry = delegate.next();
            if (entry != null) {
                return entry.getItem();
            } else {
                return null;
            }
        }

        @Override
        public void remove() {
            delegate.remove();
        }
    }

    static class FIFOEntry<P extends Comparable<P>,
            E extends Prioritized<P> & PriorityUpdatable<P, E>>
            implements Comparable<FIFOEntry<P, E>> {
        /**
         * Static, so one sequence is shared by every FIFOEntry in every queue; a later wrapper
         * always gets a larger number.
         */
        private static AtomicLong sequenceCounter = new AtomicLong(0);
        private final long sequence = sequenceCounter.getAndIncrement();
        final E item;

        @Override
        public int compareTo(FIFOEntry<P, E> e) {
            return compareEntries(e);
        }

        FIFOEntry(E item) {
            this.item = item;
        }

        public E getItem() {
            return item;
        }

        /**
         * Smaller priority by compareTo sorts first; a tie between different items goes to the
         * lower sequence. Example: X at priority 2 with sequence 7 against Y at priority 2 with
         * sequence 4 gives 1, so Y is first. An entry compared with one holding the same item
         * gives 0.
         */
        public int compareEntries(FIFOEntry<P, E> e) {
            int result;
            result = this.item.getPriority().compareTo(e.item.getPriority());
            if (result == 0 && this.item != e.item) {
                if (sequence < e.sequence) {
                    result = -1;
                } else {
                    result = 1;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            return item != null ? item.hashCode() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FIFOEntry<?, ?> fifoEntry = (FIFOEntry<?, ?>) o;

            return !(item != null ? !item.equals(fifoEntry.item) : fifoEntry.item != null);
        }
    }
}
