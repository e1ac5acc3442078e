/*
 * Applies lists of cache operations to one UpdatableIndexedObjectsCache. The obj of a message
 * carries a list of CacheOperationInfo, and each entry's CacheOperation constant turns it into
 * exactly one cache call. These calls cover put, remove, id change, clearing one type or all
 * types, holder registration, index-holder registration, and notification lock or unlock. Entries
 * run in list order. handleMessage runs on the main looper, while processMessage runs the same
 * loop on the calling thread without posting a message.
 */
package ru.pelraro.data.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CacheHandler")
public class CacheHandler extends Handler {

    private static final Log log = Log.getLog(CacheHandler.class);

    final UpdatableIndexedObjectsCache cache;

    public CacheHandler(UpdatableIndexedObjectsCache cache) {
        // Binding to the main looper means posted messages are handled on the main thread,
        // whichever thread built the handler.
        super(Looper.getMainLooper());
        this.cache = cache;
        log.v("currentThread =" + Thread.currentThread().getName());
        log.v("cache instance =" + System.identityHashCode(this.cache));
    }

    public void processMessage(Message message) {
        handleOperations(message);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        handleOperations(msg);
    }

    private void handleOperations(Message msg) {
        // msg.obj must be a List of CacheOperationInfo: any other object throws
        // ClassCastException, and null throws NullPointerException in the loop below.
        List<CacheOperationInfo> operations = (List<CacheOperationInfo>) msg.obj;
        for(CacheOperationInfo info: operations) {
            info.getOperation().handle(info, cache);
        }
    }

    /**
     * Holds the logic behind each enum constant. apply is generic per call, so one handler serves
     * any item type and id type.
     */
    private abstract static class CacheOperationHandler {

        public abstract <T, ID> void apply(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache);

    }

    public static enum CacheOperation {

        PUT(new CacheOperationHandler() {

            @Override
            public <T, ID> void apply(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache) {
                // Needs the type together with a holder's key and value, so the info must come
                // from a constructor that sets holder.
                cache.put(info.type, info.holder.getKey(), info.holder.getValue());
            }
        }),

        REMOVE(new CacheOperationHandler() {

            @Override
            public <T, ID> void apply(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache) {
                cache.remove(info.type, info.holder.getKey());
            }
        }),

        CHANGE_ID(new CacheOperationHandler() {

            @Override
            public <T, ID> void apply(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache) {
                // Passes the holder's key and info.id to updateId; only the constructor that takes
                // an id sets that field.
                cache.updateId(info.type, info.holder.getKey(), info.id);
            }
        }),

        CLEAR(new CacheOperationHandler() {

            @Override
            public <T, ID> void apply(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache) {
                cache.clear(info.type);
            }
        }),

        CLEAR_ALL(new CacheOperationHandler() {

            @Override
            public <T, ID> void apply(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache) {
                // CLEAR_ALL, LOCK_NOTIFICATION and UNLOCK_NOTIFICATION ignore info, so the
                // one-argument constructor is enough for them.
                cache.clearAll();
            }
        }),

        UPDATE(new CacheOperationHandler() {

            @Override
            public <T, ID> void apply(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache) {
                // Registers the whole holder for the type instead of putting one key and value.
                cache.register(info.type, info.getHolder());
            }
        }),

        LOCK_NOTIFICATION(new CacheOperationHandler() {

            @Override
            public <T, ID> void apply(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache) {
                cache.lock();
            }
        }),

        UNLOCK_NOTIFICATION(new CacheOperationHandler() {

            @Override
            public <T, ID> void apply(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache) {
                cache.unlock();
            }
        }),
        INDEX_COPY(new CacheOperationHandler() {

            @Override
            public <T, ID> void apply(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache) {
                // Needs the constructor that takes an IndexHolder; with that constructor holder
                // and id are null.
                cache.registerIndexed(info.getType(), info.getIndexHolder());
            }
        });

        private final CacheOperationHandler mCacheOperationHandler;

        CacheOperation(CacheOperationHandler cacheOperationHandler) {
            mCacheOperationHandler = cacheOperationHandler;
        }

        public <T, ID> void handle(CacheOperationInfo<T, ID> info, UpdatableIndexedObjectsCache cache) {
            mCacheOperationHandler.apply(info, cache);
        }
    }

    /**
     * Describes one operation and cannot be changed after construction. Each constructor fills
     * only the fields that its operations read and sets the rest to null, so the getters return
     * null for those fields.
     */
    public static class CacheOperationInfo<T, ID> {

        private final CacheOperation operation;
        private final CacheObjectHolder<ID, T> holder;
        private final Class<T> type;
        private final ID id;
        private final IndexHolder<ID, T> indexHolder;

        public CacheOperationInfo(CacheOperation operation, CacheObjectHolder<ID, T> holder, ID id, Class<T> type) {
            this.holder = holder;
            this.operation = operation;
            this.id = id;
            this.type = type;
            indexHolder = null;
        }

        public CacheOperationInfo(CacheOperation operation, CacheObjectHolder<ID, T> holder, Class<T> type) {
            this.operation = operation;
            this.type = type;
            this.holder = holder;
            id = null;
            indexHolder = null;
        }

        public CacheOperationInfo(CacheOperation operation, Class<T> type, IndexHolder<ID, T> indexHolder) {
            this.operation = operation;
            this.type = type;
            this.holder = null;
            this.id = null;
            this.indexHolder = indexHolder;
        }

        public CacheOperationInfo(CacheOperation operation) {
            this.operation = operation;
            type = null;
            holder = null;
            id = null;
            this.indexHolder = null;
        }

        @Nullable
        public CacheObjectHolder<ID, T> getHolder() {
            return holder;
        }

        @Nullable
        public Class<T> getType() {
            return type;
        }

        @Nullable
        public IndexHolder<ID, T> getIndexHolder() {
            return indexHolder;
        }

        public CacheOperation getOperation() {
            return operation;
        }

        public ID getId() {
            return id;
        }
    }
}
