/*
 * Decorates an IndexHolder so clear, copy, index lookup, emptiness check, add and remove each run
 * inside a synchronized block on the wrapped holder returned by getHolder(). Any other code that
 * locks that same holder object is serialized with these calls.
 */
package ru.pelraro.data.cache;

public class SynchronizedIndexHolder<ID, V> extends IndexHolderWrapper<ID, V> {
    @Override
    public Object copy() {
        return copyHolder();
    }

    public SynchronizedIndexHolder(IndexHolder<ID, V> indexHolder) {
        super(indexHolder);
    }

    @Override
    public void clear() {
        synchronized (getHolder()) {
            super.clear();
        }
    }

    @Override
    public IndexHolder<ID, V> copyHolder() {
        synchronized (getHolder()) {
            return super.copyHolder();
        }
    }

    @Override
    public Index<? extends IndexField, ID> getIndex(IndexField column) {
        synchronized (getHolder()) {
            return super.getIndex(column);
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (getHolder()) {
            return super.isEmpty();
        }
    }

    @Override
    public void add(Object obj) {
        synchronized (getHolder()) {
            super.add(obj);
        }
    }

    @Override
    public void remove(Object obj) {
        synchronized (getHolder()) {
            super.remove(obj);
        }
    }
}
