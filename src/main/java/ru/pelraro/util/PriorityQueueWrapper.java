/*
 * Adapts a BlockingQueue of PriorityRunnable to BlockingQueue<Runnable>, so it can go wherever a
 * Runnable queue is required, such as an executor's work queue. Every method forwards to the
 * wrapped queue, which owns storage, ordering, capacity and blocking. Insertions cast each
 * Runnable to PriorityRunnable, and reads hand elements back as Runnable. The methods ending in
 * Task repeat the interface methods under other names.
 */
package ru.pelraro.util;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.PriorityRunnable;

public class PriorityQueueWrapper implements BlockingQueue<Runnable> {

    private final BlockingQueue<PriorityRunnable> queue;

    public PriorityQueueWrapper(BlockingQueue<PriorityRunnable> queue) {
        this.queue = queue;
    }

    @Override
    public boolean add(Runnable runnable) {
        // Every insertion requires a PriorityRunnable; any other Runnable makes the cast throw
        // ClassCastException before the delegate sees it, while null passes the cast and is left
        // to the delegate.
        return queue.add((PriorityRunnable) runnable);
    }

    @Override
    public boolean addAll(Collection<? extends Runnable> collection) {
        // Returns true if at least one element was added. Each element goes through addTask, so
        // one that fails the cast or the capacity check throws, and the elements added before it
        // stay queued.
        boolean add = false;
        for (Runnable runnable : collection) {
            if (addTask(runnable)) {
                add = true;
            }
        }
        return add;
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public boolean offer(Runnable runnable) {
        // Unlike add, offer on a full bounded delegate returns false instead of throwing, as the
        // BlockingQueue contract requires.
        return queue.offer((PriorityRunnable) runnable);
    }

    @Override
    public Runnable remove() {
        return queue.remove();
    }

    @Override
    public Runnable poll() {
        return queue.poll();
    }

    @Override
    public Runnable element() {
        return queue.element();
    }

    @Override
    public Runnable peek() {
        return queue.peek();
    }

    @Override
    public void put(Runnable runnable) throws InterruptedException {
        // Blocks while the delegate is full; the cast happens before any blocking.
        queue.put((PriorityRunnable) runnable);
    }

    @Override
    public boolean offer(Runnable runnable, long timeout, TimeUnit unit) throws InterruptedException {
        return queue.offer((PriorityRunnable) runnable, timeout, unit);
    }

    @Override
    public Runnable take() throws InterruptedException {
        return queue.take();
    }

    @Override
    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        return queue.poll(timeout, unit);
    }

    @Override
    public int remainingCapacity() {
        return queue.remainingCapacity();
    }

    @Override
    public boolean remove(Object o) {
        // Removal and lookup take an Object, so they need no cast and accept an element of any
        // type.
        return queue.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return queue.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return queue.retainAll(collection);
    }

    @Override
    public int size() {
        return queue.size();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return queue.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(T[] ts) {
        return queue.toArray(ts);
    }

    @Override
    public boolean contains(Object o) {
        return queue.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return queue.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<Runnable> iterator() {
        return new WrappedIterator(queue.iterator());
    }

    @Override
    public int drainTo(Collection<? super Runnable> collection) {
        // Moves all available tasks into the given collection and returns how many were moved.
        // Runnable is a supertype of PriorityRunnable, so the collection type also satisfies the
        // delegate.
        return queue.drainTo(collection);
    }

    @Override
    public int drainTo(Collection<? super Runnable> collection, int maxElements) {
        return queue.drainTo(collection, maxElements);
    }

    public boolean addTask(Runnable runnable) {
        return queue.add((PriorityRunnable) runnable);
    }

    public boolean offerTask(Runnable runnable) {
        return queue.offer((PriorityRunnable) runnable);
    }

    public Runnable removeTask() {
        return queue.remove();
    }

    public Runnable pollTask() {
        return queue.poll();
    }

    public Runnable elementTask() {
        return queue.element();
    }

    public Runnable peekTask() {
        return queue.peek();
    }

    public void putTask(Runnable runnable) throws InterruptedException {
        queue.put((PriorityRunnable) runnable);
    }

    public boolean offerTaskWithTimeout(Runnable runnable, long timeout, TimeUnit unit) throws InterruptedException {
        return queue.offer((PriorityRunnable) runnable, timeout, unit);
    }

    public Runnable takeTask() throws InterruptedException {
        return queue.take();
    }

    public Runnable pollTaskWithTimeout(long timeout, TimeUnit unit) throws InterruptedException {
        return queue.poll(timeout, unit);
    }

    /**
     * Needed because an Iterator<PriorityRunnable> is not an Iterator<Runnable> under Java
     * generics. Each call, remove included, is forwarded unchanged.
     */
    private static class WrappedIterator implements Iterator<Runnable> {

        private final Iterator<PriorityRunnable> delegate;

        public WrappedIterator(Iterator<PriorityRunnable> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Runnable next() {
            return delegate.next();
        }

        @Override
        public void remove() {
            delegate.remove();
        }
    }
}
