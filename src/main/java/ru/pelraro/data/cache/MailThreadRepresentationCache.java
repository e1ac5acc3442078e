/*
 * Keeps mail thread representations in memory in a concurrent map keyed by integer id, while a
 * nested index holder files the same objects by account name and folder id. The generic base-cache
 * overrides cast Object ids to Integer and Comparable items to MailThreadRepresentation, then
 * forward to the typed put, get and remove methods. Change notification builds a content URI from
 * the current profile's login.
 */
package ru.pelraro.data.cache;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

public class MailThreadRepresentationCache extends BaseIndexedCache {
    /**
     * Primary storage read by get and fetchItem; ConcurrentHashMap rejects null keys and values,
     * so a null id or representation throws NullPointerException.
     */
    private Map<Integer, MailThreadRepresentation> representations = new ConcurrentHashMap<>();

    public MailThreadRepresentationCache(MailboxContext mailboxContext, ResourceObservable observable) {
        // The base class gets the nested holder below, so this cache is indexed by FOLDER and
        // ACCOUNT.
        super(mailboxContext, observable, new MailThreadRepresentationIndexHolder());
    }

    public void putRepresentation(Integer id, MailThreadRepresentation representation) {
        representations.put(id, representation);
    }

    public MailThreadRepresentation getRepresentation(Integer id) {
        return representations.get(id);
    }

    public void removeRepresentation(Integer id) {
        representations.remove(id);
    }

    @Override
    public void clear() {
        representations.clear();
    }

    @Override
    public int size() {
        return representations.size();
    }

    /**
     * Keys the entry by getId(), dropping any previous value for that id before storing the new
     * one; add() sends every item through here.
     */
    public void updateRepresentation(MailThreadRepresentation representation) {
        removeRepresentation(representation.getId());
        putRepresentation(representation.getId(), representation);
    }

    @Override
    protected void notifyChanged() {
        // The login is read inside build(), so it is fetched whenever the builder is invoked
        // rather than at this point.
        notifyChangedBuilder(new SimpleCacheImpl.UriBuilder() {
            @Override
            public Uri build() {
                return MailThreadRepresentation.getContentUri(getMailboxContext().getProfile().getLogin());
            }
        });
    }

    @Override
    public Comparable get(Object id) {
        // An id that is not an Integer fails the cast with ClassCastException, and an unknown id
        // yields null.
        return getRepresentation((Integer) id);
    }

    @Override
    public Comparable fetchItem(Object id) {
        return getRepresentation((Integer) id);
    }

    @Override
    public void removeInternal(Object id) {
        removeRepresentation((Integer) id);
    }

    @Override
    public void putInternal(Object id, Comparable item) {
        putRepresentation((Integer) id, (MailThreadRepresentation) item);
    }

    @Override
    public void add(Comparable item) {
        updateRepresentation((MailThreadRepresentation) item);
    }

    @LogConfig(logLevel = Level.D, logTag = "MailThreadRepresentationIndexHolder")
    public static class MailThreadRepresentationIndexHolder extends BaseIndexHolder {
        static final Log LOG = Log.getLog(MailThreadRepresentationIndexHolder.class);

        public MailThreadRepresentationIndexHolder() {
            initIndexes();
        }

        private void initIndexes() {
            getIndexes().put(CacheIndexField.FOLDER, new HashMapIndex<>());
            getIndexes().put(CacheIndexField.ACCOUNT, new HashMapIndex<>());
        }

        public void addRepresentation(MailThreadRepresentation aRepresentation) {
            LOG.d("put");
            indexRepresentation(aRepresentation);
        }

        @Override
        public void updateAll(Collection pairs) {
            List ids = new ArrayList<>();
            List representations = new ArrayList<>();
            for (CacheObjectHolder holder : (Collection<CacheObjectHolder>) pairs) {
                ids.add(holder.getKey());
                representations.add(holder.getValue());
            }
            removeIds(ids);
            for (MailThreadRepresentation representation : (List<MailThreadRepresentation>) representations) {
                indexRepresentation(representation);
            }
        }

        public void removeRepresentation(MailThreadRepresentation aRepresentation) {
            unindexRepresentation(aRepresentation);
        }

        public void removeIds(Collection<Integer> ids) {
            removeByIds(CacheIndexField.ACCOUNT, ids);
            removeByIds(CacheIndexField.FOLDER, ids);
        }

        public IndexHolder<Integer, MailThreadRepresentation> createCopy() {
            try {
                LOG.d("copy start");
                return new MailThreadRepresentationIndexHolder(this);
            } finally {
                LOG.d("copy end");
            }
        }

        public Integer getRepresentationId(MailThreadRepresentation aRepresentation) {
            return aRepresentation.getGeneratedId();
        }

        private void indexRepresentation(MailThreadRepresentation aRepresentation) {
            // Representations without a mail thread or a last message id are not indexed, so they
            // never appear in FOLDER or ACCOUNT lookups.
            if (aRepresentation.getMailThread() == null || aRepresentation.getLastMessageId() == null) {
                return;
            }
            addValue(CacheIndexField.ACCOUNT, aRepresentation.getMailThread().getAccountName(), aRepresentation);
            // Folder ids are stored boxed as Long, so FOLDER lookups must use Long keys.
            addValue(CacheIndexField.FOLDER, Long.valueOf(aRepresentation.getFolderId()), aRepresentation);
        }

        private void unindexRepresentation(MailThreadRepresentation aRepresentation) {
            // Unindexing only needs a mail thread; the last message id is not checked here.
            if (aRepresentation.getMailThread() == null) {
                return;
            }
            removeValue(CacheIndexField.ACCOUNT, aRepresentation.getMailThread().getAccountName(), aRepresentation);
            removeValue(CacheIndexField.FOLDER, Long.valueOf(aRepresentation.getFolderId()), aRepresentation);
        }

        @Override
        public void add(Comparable item) {
            addRepresentation((MailThreadRepresentation) item);
        }

        @Override
        public void remove(Object item) {
            removeRepresentation((MailThreadRepresentation) item);
        }

        @Override
        public void remove(Comparable item) {
            removeRepresentation((MailThreadRepresentation) item);
        }

        @Override
        public void add(Object item) {
            addRepresentation((MailThreadRepresentation) item);
        }

        @Override
        public Object extractKey(Object item) {
            return getRepresentationId((MailThreadRepresentation) item);
        }

        @Override
        public IndexHolder copy() {
            return createCopy();
        }

        /**
         * Used by createCopy: each index is taken from the source index's copy() result rather
         * than from the source index itself.
         */
        private MailThreadRepresentationIndexHolder(MailThreadRepresentationIndexHolder holder) {
            getIndexes().put(CacheIndexField.FOLDER, holder.getIndex(CacheIndexField.FOLDER).copy());
            getIndexes().put(CacheIndexField.ACCOUNT, holder.getIndex(CacheIndexField.ACCOUNT).copy());
        }
    }
}
