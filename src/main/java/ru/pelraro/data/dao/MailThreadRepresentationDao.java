/*
 * DAO for thread representations that keeps their threads in step with the shared cache. After the
 * base class handles updated representations, each one's thread is registered in the updatable
 * cache under its generated id. On deletion, each representation is removed from its thread's
 * collection.
 */
package ru.pelraro.data.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.data.cache.CacheObjectHolder;
import ru.pelraro.data.cache.UpdatableObjectsCache;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

public class MailThreadRepresentationDao extends UpdatableObjectsDao<MailThreadRepresentation, Integer> {
    public MailThreadRepresentationDao(ConnectionSource connectionSource, Class<MailThreadRepresentation> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Threads are collected in a HashSet, so duplicates are dropped according to
     * CacheObjectHolder's equals and hashCode. A representation without a thread throws a
     * NullPointerException in this loop.
     */
    @Override
    protected synchronized void notifyUpdated(Collection<MailThreadRepresentation> objectsToCreate) throws SQLException {
        super.notifyUpdated(objectsToCreate);
        UpdatableObjectsCache cache = getUpdatableObjectCache();
        Set<CacheObjectHolder<Integer, MailThread>> threads = new HashSet<CacheObjectHolder<Integer, MailThread>>();
        for (MailThreadRepresentation representation: objectsToCreate) {
            MailThread thread = representation.getMailThread();
            threads.add(new CacheObjectHolder<Integer, MailThread>(thread.getGeneratedId(), thread));
        }

        // When there is no updatable cache, the collected threads are simply discarded.
        if (cache != null) {
            cache.registerAll(MailThread.class, threads);
        }
    }

    /**
     * Detaching each deleted representation keeps its thread's collection from still listing it.
     */
    @Override
    protected synchronized void notifyDeleted(Collection<MailThreadRepresentation> objectsToDelete) {
        super.notifyDeleted(objectsToDelete);
        for (MailThreadRepresentation representation : objectsToDelete) {
            MailThread thread = representation.getMailThread();
            thread.getMailThreadRepresentations().remove(representation);
        }
    }
}
