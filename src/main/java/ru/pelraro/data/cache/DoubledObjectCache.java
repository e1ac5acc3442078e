/*
 * Keeps one synchronized hash map of objects per class, keyed by id, plus an optional index holder
 * per class, and reports every change to a CacheHandler. Each public operation runs its body under
 * one shared read-write lock through runWrite or runRead. Put, remove, update and removeIf
 * notifications go into operationsBuffer, whose dispatch sends them as a what=1 list with index
 * copies appended for classes marked by markDirty. Id changes and clears skip the buffer and are
 * sent at once, and lock/unlock emit what=2 notifications. Messages are handled inline on the
 * handler's looper thread and posted from any other thread.
 */
package ru.pelraro.data.cache;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DoubledObjectCache implements UpdatableObjectsCache {

    /**
     * Predicate for removeIf; an entry is removed when matches returns true for its value.
     */
    public interface CacheRemoveCondition<T>{
        boolean matches(T obj);
    }

    /**
     * Target of every message; comparing its looper thread with the caller's thread decides
     * between inline handling and posting.
     */
    private final CacheHandler handler;
    /**
     * One map per class, created lazily by getCacheMap; the wildcard types are cast back to the
     * caller's ID and T there.
     */
    private final ConcurrentHashMap<Class<?>, Map<?, ?>> cacheMaps;
    /**
     * Classes whose index changed since the last buffer dispatch; filled by markDirty and emptied
     * by CacheOperationsBuffer.dispatch after their index copies are appended.
     */
    private final Set<Class<?>> registeredClasses = new HashSet<>();
    private final IndexManager indexManager;
    private final CacheOperationsBuffer operationsBuffer;
    /**
     * A single lock for all classes: reads of any class run together, while any write excludes
     * every read and write.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    public DoubledObjectCache(CacheHandler handler) {
        this.handler = handler;
        this.cacheMaps = new ConcurrentHashMap<>();
        indexManager = new IndexManager();
        operationsBuffer = new CacheOperationsBuffer();
    }

    /**
     * Only registers the holder; objects already in the map for clazz are not added to it here.
     */
    public <T, ID> void addIndex(final Class<T> clazz, final IndexHolder<ID, T> indexHolder) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call(){
                indexManager.register(clazz, indexHolder);
                return null;
            }
        });
    }

    /**
     * Called for its side effect: getCacheMap creates and stores an empty map when the class has
     * none.
     */
    @Override
    public <T> void registerClass(final Class<T> clazz) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                getCacheMap(clazz);
                return null;
            }
        });
    }

    /**
     * Returns the map's values view, not a copy, so iteration by the caller happens after the read
     * lock has been released.
     */
    public <T, ID> Collection<T> getAll(final Class<T> clazz) {
        return runRead(new Callable<Collection<T>>() {
            @Override
            public Collection<T> call() throws Exception {
                Map<ID, T> map = getCacheMap(clazz);
                return map.values();
            }
        });

    }

    /**
     * Scans every entry of the class map, removing matches through the iterator so the scan can
     * continue safely. Each match is also dropped from the index, if there is one, and gets its
     * own REMOVE notification with the key and a null value.
     */
    public <T> void removeIf(final Class<T> clazz, final CacheRemoveCondition<T> condition) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Map<?, ?> map = getCacheMap(clazz);
                Iterator<? extends Map.Entry<?, ?>> iterator = map.entrySet().iterator();
                IndexHolder<?, T> holder = indexManager.getHolder(clazz);
                while (iterator.hasNext()){
                    Map.Entry<?, ?> entry = iterator.next();
                    // The cast holds because only T values are stored in the map for clazz.
                    if(condition.matches((T) entry.getValue())){
                        iterator.remove();
                        if(holder != null){
                            holder.remove((T) entry.getValue());
                            // Repeated calls for the same class within the loop only re-add it to
                            // a set, so the class gets a single index copy.
                            markDirty(clazz);
                        }
                        notifyOperation(clazz, new CacheObjectHolder(entry.getKey(), null), CacheHandler.CacheOperation.REMOVE);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public <T, ID> T get(final Class<T> clazz, final ID id) {
        return runRead(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Map<ID, T> map = getCacheMap(clazz);
                return map.get(id);
            }
        });
    }

    /**
     * The index receives the object and the class is marked before the map entry is stored or
     * replaced; a PUT carrying id and object is then queued.
     */
    @Override
    public <T, ID> void put(final Class<T> clazz, final ID id, final T object) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                IndexHolder holder = indexManager.getHolder(clazz);

                if (holder != null) {
                    holder.add(object);
                    markDirty(clazz);
                }
                Map<ID, T> map = DoubledObjectCache.this.getCacheMap(clazz);
                map.put(id, object);
                notifyOperation(clazz, new CacheObjectHolder<ID, T>(id, object), CacheHandler.CacheOperation.PUT);

                return null;
            }
        });

    }

    /**
     * Removes by id and queues a REMOVE even when nothing was stored; the class is marked whenever
     * it has an index.
     */
    @Override
    public <T, ID> void remove(final Class<T> clazz, final ID id) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {

                Map<ID, T> map = getCacheMap(clazz);
                IndexHolder holder = indexManager.getHolder(clazz);

                if (holder != null) {
                    // The stored object is read before map.remove below, because the index removes
                    // by object, not by id.
                    T object = map.get(id);
                    if (object != null) {
                        holder.remove(object);
                    }
                    markDirty(clazz);
                }
                map.remove(id);
                notifyOperation(clazz, new CacheObjectHolder<ID, T>(id, null), CacheHandler.CacheOperation.REMOVE);
                return null;
            }
        });
    }

    /**
     * Moves the object from oldId to newId and returns it, or null if oldId was absent. The
     * CHANGE_ID message with the old id and newId is sent immediately, even when nothing moved,
     * and the index is left untouched.
     */
    @Override
    public <T, ID> T updateId(final Class<T> clazz, final ID oldId, final ID newId) {

        return runWrite(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Map<ID, T> map = getCacheMap(clazz);
                T object = map.remove(oldId);
                if (object != null) {
                    map.put(newId, object);
                }

                sendIndexedOperation(clazz, new CacheObjectHolder<ID, T>(oldId, null), newId, CacheHandler.CacheOperation.CHANGE_ID);
                return object;
            }
        });
    }

    /**
     * Only replaces a value whose key is already present; an unknown key is ignored, and then
     * neither a notification nor an index update happens.
     */
    @Override
    public <ID, T> void register(final Class<T> clazz, final CacheObjectHolder<ID, T> objectHolder) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                Map<ID,T> map = getCacheMap(clazz);
                if (map.containsKey(objectHolder.getKey())) {
                    map.remove(objectHolder.getKey());
                    map.put(objectHolder.getKey(), objectHolder.getValue());
                    notifyOperation(clazz, objectHolder, CacheHandler.CacheOperation.UPDATE);

                    IndexHolder indexHolder = indexManager.getHolder(clazz);
                    if (indexHolder != null) {
                        indexHolder.updateAll(Collections.singletonList(objectHolder));
                        markDirty(clazz);
                    }
                }
                return null;
            }
        });
    }

    /**
     * For example, with holders for keys 1 and 2 where only 2 is stored, key 2 is replaced and one
     * UPDATE is queued, yet updateAll receives both holders. With no stored key matching, the
     * index is not touched at all.
     */
    @Override
    public <ID, T> void registerAll(final Class<T> clazz, final Collection<CacheObjectHolder<ID, T>> holders) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                Map<ID,T> map = getCacheMap(clazz);
                boolean mapChanged = false;
                for (CacheObjectHolder<ID, T> objectHolder : holders) {
                    if (map.containsKey(objectHolder.getKey())) {
                        mapChanged = true;
                        map.remove(objectHolder.getKey());
                        map.put(objectHolder.getKey(), objectHolder.getValue());
                        notifyOperation(clazz, objectHolder, CacheHandler.CacheOperation.UPDATE);
                    }
                }
                IndexHolder indexHolder = indexManager.getHolder(clazz);
                if (indexHolder != null && mapChanged) {
                    indexHolder.updateAll(holders);
                    markDirty(clazz);
                }
                return null;
            }
        });

    }

    /**
     * The info is not built here: the queued operation appends it to the list when the buffer
     * dispatches.
     */
    private <ID, T> void notifyOperation(final Class<T> clazz, final CacheObjectHolder<ID, T> objectHolder, final CacheHandler.CacheOperation operation) {
        operationsBuffer.add(new OperationsBuffer.Operation<List<CacheHandler.CacheOperationInfo<?, ?>>>() {
            @Override
            public void apply(List<CacheHandler.CacheOperationInfo<?, ?>> data) {
                data.add(new CacheHandler.CacheOperationInfo<>(operation, objectHolder, clazz));
            }
        });
    }

    /**
     * Empties the class map and its index, then sends CLEAR straight away, with a null holder and
     * id, instead of queuing it.
     */
    @Override
    public <T> void clear(final Class<T> clazz) {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                Map<?, ?> map = getCacheMap(clazz);
                map.clear();
                IndexHolder indexHolder = indexManager.getHolder(clazz);
                if (indexHolder != null) {
                    indexHolder.clear();
                    markDirty(clazz);
                }
                    sendIndexedOperation(clazz, null, null, CacheHandler.CacheOperation.CLEAR);
                return null;
            }
        });
    }

    /**
     * The first loop empties every map; the second clears each index and sends one CLEAR message
     * per known class.
     */
    @Override
    public void clearAll() {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                for (Class<?> clazz : cacheMaps.keySet()) {
                    Map<?, ?> map = cacheMaps.get(clazz);
                    map.clear();
                }
                for (Class<?> clazz : cacheMaps.keySet()) {
                    IndexHolder indexHolder = indexManager.getHolder(clazz);
                    if (indexHolder != null) {
                        indexHolder.clear();
                        markDirty(clazz);
                    }
                    sendIndexedOperation(clazz, null, null, CacheHandler.CacheOperation.CLEAR);
                }

                return null;
            }
        });

    }

    /**
     * Marks the class so the next buffer dispatch appends a copy of its index.
     */
    private <T> void markDirty(Class<T> clazz){
        if (!registeredClasses.contains(clazz)){
            registeredClasses.add(clazz);
        }
    }

    /**
     * LOCK_NOTIFICATION is sent, as what=2, only if operationsBuffer reports idle before it is
     * locked.
     */
    @Override
    public void lock() {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                if (operationsBuffer.isIdle()){
                    sendOperation(2, CacheHandler.CacheOperation.LOCK_NOTIFICATION);
                }
                operationsBuffer.lock();
                return null;
            }
        });

    }

    /**
     * After unlocking, UNLOCK_NOTIFICATION is sent as what=2 only when the buffer then reports
     * idle.
     */
    @Override
    public void unlock() {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                operationsBuffer.unlock();
                if (operationsBuffer.isIdle()) {
                    sendOperation(2, CacheHandler.CacheOperation.UNLOCK_NOTIFICATION);
                }

                return null;
            }
        });
    }

    /**
     * An unseen class gets an empty map created and reports 0.
     */
    @Override
    public <T> int size(final Class<T> clazz) {
        return runRead(new Callable<Integer>() {
            @Override
            public Integer call() {
                return DoubledObjectCache.this.getCacheMap(clazz).size();
            }
        });
    }

    /**
     * Sums the sizes of all class maps under one read lock.
     */
    @Override
    public int sizeAll() {
        return runRead(new Callable<Integer>() {
            @Override
            public Integer call() {
                int length = 0;
                for (Map<?, ?> map : cacheMaps.values()) {
                    length += map.size();
                }
                return length;
            }
        });
    }

    // returns the map already registered for the class, or registers a new one
    @SuppressWarnings("unchecked")
    private <T, ID> Map<ID, T> getCacheMap(Class<T> clazz) {

        // A new map is built on every call; putIfAbsent returns the stored map when one exists, so
        // the new one is dropped. If two threads race, both end up with the map that won.
        Map<ID, T> map = Collections.synchronizedMap(
                new HashMap<ID, T>());
        Map<ID, T> safePut = (Map<ID, T>) cacheMaps.putIfAbsent(clazz, map);
        if (safePut != null) {
            map = safePut;
        }

        return map;
    }

    /**
     * Removes what=1 messages still waiting in the handler's queue; messages already handled
     * inline and what=2 notifications are not affected.
     */
    public void cancelPending() {
        runWrite(new Callable<Void>() {
            @Override
            public Void call() {
                handler.removeMessages(1);
                return null;
            }
        });
    }

    /**
     * The info carries only the operation, with no object, id or class.
     */
    private void sendOperation(int sendWhat, CacheHandler.CacheOperation operation) {
        sendInfo(sendWhat, new CacheHandler.CacheOperationInfo(operation));
    }

    /**
     * Always sent as what=1, the same code used for buffered batches.
     */
    private <T, ID> void sendIndexedOperation(Class<T> clazz, CacheObjectHolder<ID, T> holder, ID id, CacheHandler.CacheOperation operation) {
        sendInfo(1, new CacheHandler.CacheOperationInfo(operation, holder, id, clazz));
    }

    /**
     * Wraps a single info in a list so message.obj is always an ArrayList of infos.
     */
    private void sendInfo(int what, CacheHandler.CacheOperationInfo<?, ?> info) {
        ArrayList<CacheHandler.CacheOperationInfo<?, ?>> operations = new ArrayList<CacheHandler.CacheOperationInfo<?, ?>>();
        operations.add(info);
        sendList(what, operations);

    }

    private void sendList(int sendWhat, ArrayList<CacheHandler.CacheOperationInfo<?, ?>> operations) {
        // Message.obtain reuses a message from Android's pool when one is free.
        Message message = Message.obtain();
        message.what = sendWhat;
        message.obj = operations;
        dispatch(message);
    }

    /**
     * When already on the handler's looper thread, the message is processed synchronously, still
     * inside the caller's lock if called from runWrite or runRead.
     */
    private void dispatch(Message message) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            handler.processMessage(message);
        } else {
            handler.sendMessage(message);
        }
    }

    /**
     * Any exception from the body, checked or not, is rethrown wrapped in a RuntimeException; the
     * write lock is released in finally either way.
     */
    private <T> T runWrite(Callable<T> callable) {
        lock.writeLock().lock();
        try {
            return callable.call();
        } catch (Exception e){
            throw new RuntimeException(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Same wrapping as runWrite, but under the shared read lock so several readers can run at
     * once.
     */
    private <T> T runRead(Callable<T> callable){
        lock.readLock().lock();
        try {
            return callable.call();
        } catch (Exception e){
            throw new RuntimeException(e);
        } finally {
            lock.readLock().unlock();
        }
    }



    /**
     * Applies the pending operations in order to fill one list, appends an INDEX_COPY for each
     * marked class, unmarks them all and sends the list as what=1. With no pending operations
     * nothing is sent and the marked classes wait for the next dispatch.
     */
    private class CacheOperationsBuffer extends OperationsBuffer<List<CacheHandler.CacheOperationInfo<?, ?>>> {
        @Override
        protected void dispatch(List<Operation<List<CacheHandler.CacheOperationInfo<?, ?>>>> pending) {
            if (pending.isEmpty()) {
                return;
            }
            ArrayList<CacheHandler.CacheOperationInfo<?, ?>> infos = new ArrayList<CacheHandler.CacheOperationInfo<?, ?>>();
            for (Operation<List<CacheHandler.CacheOperationInfo<?, ?>>> operation : pending) {
                operation.apply(infos);
            }
            //append copies of the indexes changed since the last dispatch
            for (Class<?> clz : registeredClasses) {
                // getHolder is non-null here because markDirty is only called where the class has
                // a holder; the copy is sent rather than the holder, which later writes keep
                // changing.
                IndexHolder index = indexManager.getHolder(clz);
                infos.add(new CacheHandler.CacheOperationInfo(CacheHandler.CacheOperation.INDEX_COPY, clz, (IndexHolder) index.copy()));
            }
            registeredClasses.clear();
            sendList(1, infos);
        }
    }

}
