/*
 * Serves typed get, put, remove and bookkeeping calls by looking up a per-class cache in a
 * ConcurrentHashMap filled once in the constructor and casting the result. Every cache receives
 * the same InnerObservable, which wraps the external ResourceObservable and queues change,
 * invalidation and cleanup notifications in an OperationsBuffer instead of passing them on at
 * once. On dispatch the queued notifications are merged into at most three calls to the delegate.
 * lock and unlock bracket the buffer around all caches of supportedClasses. Bulk operations
 * iterate supportedClasses, which does not include MetaThread, although a MetaThread cache is
 * created and exposed.
 */
package ru.pelraro.data.cache;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailboxContext;

public class MailCache implements UpdatableIndexedObjectsCache {
    private final MailboxContext context;
    private final InnerObservable observable;
    private final ConcurrentHashMap<Class<?>, Cache<?, ?>> caches;

    /**
     * Classes the bulk methods iterate and registerClass accepts; the MetaThread cache held in
     * caches is not listed here.
     */
    private static final Set<Class<?>> supportedClasses = new HashSet<Class<?>>(){
        private static final long serialVersionUID = -5900103594866552299L;
        {
            add(MailBoxFolder.class);
            add(MailMessage.class);
            add(MailboxProfile.class);
            add(Filter.class);
            add(MailThread.class);
            add(MailThreadRepresentation.class);
        }
    };

    @Override
    public <T> void registerClass(Class<T> clazz) {
        // Only validates the class against supportedClasses; it creates or stores nothing, since
        // every supported class already has a cache from the constructor.
        if (!supportedClasses.contains(clazz)) {
            throw new IllegalArgumentException("Unsupported class for mailbox cache " + clazz);
        }
    }

    public MailCache(MailboxContext context, ResourceObservable observable) {
        this.context = context;
        this.observable = new InnerObservable(observable);
        caches = new ConcurrentHashMap<Class<?>, Cache<?, ?>>();
        initCaches();
    }

    /**
     * FoldersCache is created first because the message cache takes it as a constructor argument;
     * all caches share the buffering observable, not the delegate.
     */
    private void initCaches() {
        FoldersCache foldersCache = new FoldersCache(context, observable);
        caches.put(MailBoxFolder.class, foldersCache);
        caches.put(MailMessage.class, new MailMessageCacheMap(context, observable, foldersCache));
        caches.put(MailboxProfile.class, new AccountCache(observable));
        caches.put(Filter.class, new FiltersCache(context, observable));
        caches.put(MailThreadRepresentation.class, new MailThreadRepresentationCache(context, observable));
        caches.put(MailThread.class, new ThreadsCache(context, observable));
        caches.put(MetaThread.class, new MetaThreadsCache(context, observable));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T, ID> T get(Class<T> clazz, ID id) {
        // A class with no cache makes caches.get return null and this call throw
        // NullPointerException.
        return (T) ((Cache) caches.get(clazz)).get(id);
    }

    @Override
    public void lock() {
        // The buffer is locked before any cache and, in unlock, released after all of them, so the
        // two methods nest in reverse order.
        observable.buffer.lock();
        for (Class clazz : supportedClasses) {
            caches.get(clazz).lock();
        }
    }

    @Override
    public void unlock() {
        for (Class clazz : supportedClasses) {
            caches.get(clazz).unlock();
        }
        observable.buffer.unlock();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T, ID> void put(Class<T> clazz, ID id, T value) {
        ((Cache) caches.get(clazz)).put(id, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T, ID> void remove(Class<T> clazz, ID id) {
        ((Cache) caches.get(clazz)).remove(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T, ID> T updateId(Class<T> clazz, ID oldId , ID newId) {
        // Moves the entry under a new key: a value found at oldId is removed and put again under
        // newId; when oldId has no value nothing changes and null is returned.
        Cache cache = caches.get(clazz);
        T value = (T) cache.get(oldId);
        if (value != null) {
            cache.remove(oldId);
            cache.put(newId, value);
        }
        return value;
    }

    @Override
    public <T> void clear(Class<T> clazz) {
        caches.get(clazz).clear();
    }

    @Override
    public void clearAll() {
        for (Class clazz : supportedClasses) {
            caches.get(clazz).clear();
        }
    }

    @Override
    public <T> int size(Class<T> clazz) {
        return caches.get(clazz).size();
    }

    @Override
    public int sizeAll() {
        // Totals only the classes in supportedClasses, so entries in the MetaThread cache are not
        // counted.
        int sum = 0;
        for (Class clazz : supportedClasses) {
            sum += caches.get(clazz).size();
        }
        return sum;
    }

    public MailMessageCacheMap getMessagesCache() {
        return getCache(MailMessage.class);
    }

    public FoldersCache getFoldersCache() {
        return getCache(MailBoxFolder.class);
    }

    public AccountCache getAccountCache() {
        return getCache(MailboxProfile.class);
    }

    public FiltersCache getFiltersCache() {
        return getCache(Filter.class);
    }

    public MailThreadRepresentationCache getThreadRepresentationCache() {
        return getCache(MailThreadRepresentation.class);
    }

    public ThreadsCache getThreadsCache() {
        return getCache(MailThread.class);
    }

    public MetaThreadsCache getMetaThreadsCache() {
        return getCache(MetaThread.class);
    }

    @SuppressWarnings("unchecked")
    private <D extends Cache<T, ?>, T> D getCache(Class<T> clazz) {
        // D is inferred from the caller's return type and not checked here; if it differs from the
        // instance initCaches stored, the ClassCastException appears at the caller.
        return (D) caches.get(clazz);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <ID, T> void registerIndexed(Class<T> objectClass, @Nullable IndexHolder<ID, T> indexHolder) {
        // A null holder is ignored, and so is any holder for a cache that is not a
        // BaseIndexedCache.
        if (indexHolder != null) {
            Cache<T, ?> cache = getCache(objectClass);
            if (cache instanceof BaseIndexedCache) {
                ((BaseIndexedCache) cache).setIndexHolder(indexHolder);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <ID, T> void register(Class<T> objectClass, CacheObjectHolder<ID, T> ts) {
        Cache cache = caches.get(objectClass);
        // Only the holder's value is added; its identifier is not passed to the cache.
        cache.add(ts.getValue());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <ID, T> void registerAll(Class<T> objectClass, Collection<CacheObjectHolder<ID, T>> ts) {
        Cache cache = caches.get(objectClass);
        for (CacheObjectHolder<ID, T> fetch : ts) {
            cache.add(fetch.getValue());
        }
    }

    /**
     * Collects URIs from the caches' notifications into three sets and forwards them to the
     * delegate only when the buffer dispatches its queued operations.
     */
    private static class InnerObservable extends ResourceObservable {
        private final ResourceObservable delegate;
        private final Set<Uri> changedUris;
        private final Set<Uri> invalidatedUris;
        private final Set<Uri> cleanedUpUris;

        /**
         * Held while operations are queued and for all of dispatch, so queuing waits until a
         * running dispatch has finished.
         */
        private final Object lock = new Object();


        private final OperationsBuffer<InnerObservable> buffer = new OperationsBuffer<InnerObservable>() {
            @Override
            protected void dispatch(List<Operation<InnerObservable>> operations) {
                synchronized (lock) {
                    // Iterates over a copy of the operation list so the loop does not depend on
                    // the list staying unchanged while operations apply.
                    for (Operation<InnerObservable> observableOperation : new ArrayList<Operation<InnerObservable>>(operations)) {
                        observableOperation.apply(InnerObservable.this);
                    }

                    // Cleanup outranks invalidation and invalidation outranks change: if A was
                    // changed and cleaned up and B changed and invalidated, the delegate gets
                    // notifyCleanedUp(A) and notifyResourceInvalidated(B) but no change call;
                    // repeats of one URI collapse because the sets are HashSets.
                    if (!cleanedUpUris.isEmpty()) {
                        delegate.notifyCleanedUp(cleanedUpUris.toArray(new Uri[cleanedUpUris.size()]));
                        changedUris.removeAll(cleanedUpUris);
                        invalidatedUris.removeAll(cleanedUpUris);
                        cleanedUpUris.clear();
                    }

                    if (!invalidatedUris.isEmpty()) {
                        delegate.notifyResourceInvalidated(invalidatedUris.toArray(new Uri[invalidatedUris.size()]));
                        changedUris.removeAll(invalidatedUris);
                        invalidatedUris.clear();
                    }

                    if (!changedUris.isEmpty()) {
                        delegate.notifyResourceChanged(changedUris.toArray(new Uri[changedUris.size()]));
                        changedUris.clear();
                    }
                }
            }
        };

        private InnerObservable(ResourceObservable delegate) {
            this.delegate = delegate;
            changedUris = new HashSet<Uri>();
            invalidatedUris = new HashSet<Uri>();
            cleanedUpUris = new HashSet<Uri>();
        }

        /**
         * Like the other two notify methods, this only queues an operation that adds the URIs to
         * changedUris when the buffer dispatches.
         */
        @Override
        public void notifyResourceChanged(final Uri... uris) {
            synchronized (lock) {
                buffer.add(new OperationsBuffer.Operation<InnerObservable>() {
                    @Override
                    public void apply(InnerObservable observable) {
                        Collections.addAll(changedUris, uris);
                    }
                });
            }
        }

        @Override
        public void notifyResourceInvalidated(final Uri... uris) {
            synchronized (lock) {
                buffer.add(new OperationsBuffer.Operation<InnerObservable>() {
                    @Override
                    public void apply(InnerObservable observable) {
                        Collections.addAll(invalidatedUris, uris);
                    }
                });
            }
        }

        @Override
        public void notifyCleanedUp(final Uri... uris) {
            synchronized (lock) {
                buffer.add(new OperationsBuffer.Operation<InnerObservable>() {
                    @Override
                    public void apply(InnerObservable observable) {
                        Collections.addAll(cleanedUpUris, uris);
                    }
                });
            }
        }
    }
}
