/*
 * Each public put, add and remove only queues an operation. When a batch is dispatched, the queued
 * operations are replayed through putInternal, addInternal and removeInternal, which subclasses
 * override to keep extra state in step. The lock and unlock calls are passed straight to the
 * buffer, whose own rules decide when a batch is dispatched.
 */
package ru.pelraro.data.cache;

import java.util.List;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Cache whose modifications are queued in a buffer and applied in batches;
 * subclasses are told once a non-empty batch has been applied.
 *
 * @param <T>  cached item type
 * @param <ID> item id type
 */
public abstract class BufferedCacheImpl<T extends Comparable<T>, ID> extends SimpleCacheImpl<T, ID> {

    private class CacheOperationsBuffer extends OperationsBuffer<BufferedCacheImpl<T, ID>> {

        @Override
        protected void dispatch(List<Operation<BufferedCacheImpl<T, ID>>> operations) {
            boolean shouldNotify = false;
            if (!operations.isEmpty()) {
                for (Operation<BufferedCacheImpl<T, ID>> operation : operations) {
                    // Operations run against the outer cache instance, so subclass overrides of
                    // the internal methods take part. Calling the public methods here would only
                    // queue the operations again.
                    operation.apply(BufferedCacheImpl.this);
                }
                shouldNotify = true;
            }

            if (shouldNotify) {
                // One notification covers the whole batch, however many operations it held.
                notifyChanged();
            }
        }
    }

    private final CacheOperationsBuffer operationsBuffer = new CacheOperationsBuffer();

    public BufferedCacheImpl(MailboxContext mailboxContext, ResourceObservable resourceObservable) {
        super(mailboxContext, resourceObservable);
    }

    @Override
    public void lock() {
        operationsBuffer.lock();

    }

    @Override
    public void unlock() {
        operationsBuffer.unlock();
    }

    @Override
    public void put(final ID id, final T item) {
        // The id and item references are captured at call time and applied when the batch is
        // dispatched.
        operationsBuffer.add(new OperationsBuffer.Operation<BufferedCacheImpl<T, ID>>() {
            @Override
            public void apply(BufferedCacheImpl<T, ID> storage) {
                storage.putInternal(id, item);
            }
        });
    }

    protected void putInternal(ID id, T newItem) {
        // Calls the base cache's put directly and skips this class's queuing put; subclasses chain
        // to here.
        super.put(id, newItem);
    }

    @Override
    public void add(final T item) {
        operationsBuffer.add(new OperationsBuffer.Operation<BufferedCacheImpl<T, ID>>() {
            @Override
            public void apply(BufferedCacheImpl<T, ID> storage) {
                storage.addInternal(item);
            }
        });
    }

    protected void addInternal(T item) {
        super.add(item);
    }

    @Override
    public void remove(final Object id) {
        operationsBuffer.add(new OperationsBuffer.Operation<BufferedCacheImpl<T, ID>>() {
            @Override
            public void apply(BufferedCacheImpl<T, ID> storage) {
                // The Object id is cast to ID without a check only when the batch is replayed.
                storage.removeInternal((ID) id);
            }
        });
    }

    protected void removeInternal(ID id) {
        super.remove(id);
    }

    protected abstract void notifyChanged();
}
