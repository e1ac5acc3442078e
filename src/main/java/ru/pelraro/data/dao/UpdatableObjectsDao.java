/*
 * Extends the ORMLite DAO so that writes keep an UpdatableObjectsCache, when one is installed as
 * the object cache, in step with the database. Builder-based updates and deletes first reuse the
 * builder's captured WHERE to select the affected ids, then run the statement, then reload those
 * rows without the cache. Reloaded data is copied into instances already in the cache through
 * EntityMapper and registered back, and deleted ids are removed. updateBuilder and deleteBuilder
 * store the last builder they create, so that builder's prepare must run before the matching
 * update or delete of the prepared statement.
 */
package ru.pelraro.data.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.data.cache.CacheObjectHolder;
import ru.pelraro.data.cache.UpdatableObjectsCache;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.sqlitehelper.FixedQueryBuilder;
import ru.pelraro.logic.content.EntityMapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdatableObjectsDao")
public class UpdatableObjectsDao<T extends Identifier<ID>, ID extends Comparable<ID>> extends BaseDaoImpl<T, ID> {
    private static final Log LOG = Log.getLog(UpdatableObjectsDao.class);

    private DeleteBuilderWrapper<T, ID> mDeleteBuilder;
    private UpdateBuilderWrapper<T, ID> mUpdateBuilder;

    public UpdatableObjectsDao(Class<T> dataClass) throws SQLException {
        super(dataClass);
    }

    public UpdatableObjectsDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public UpdatableObjectsDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public <CT> CT callBatchTasks(Callable<CT> callable) throws SQLException {
        // The cache stays locked for the whole batch and is released in finally, even when the
        // callable throws.
        UpdatableObjectsCache cache = getUpdatableObjectCache();
        try {
            if (cache != null) {
                cache.lock();
            }
            return super.callBatchTasks(callable);
        } finally {
            if (cache != null) {
                cache.unlock();
            }
        }
    }

    @Override
    public int update(T data) throws SQLException {
        int result = super.update(data);
        // Zero rows means nothing changed, so the cache is left untouched.
        if (result > 0) {
            Collection<T> actual = getActualObjects(Collections.singletonList(data));
            notifyUpdated(actual);
        }
        return result;
    }

    /**
     * Writes the row without merging it into the cache or registering it there.
     */
    public int updateIgnoreCache(T data) throws SQLException {
        return super.update(data);
    }

    @Override
    public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
        LOG.d("DAO: start update");
        return performUpdate(preparedUpdate);
    }

    /**
     * Reloads the given rows from the database and merges them into the cache, as a builder update
     * would.
     */
    public void refresh(List<ID> ids) throws SQLException {
        liftItemsFromDisc(ids);
    }

    private int performUpdate(PreparedUpdate<T> preparedUpdate) throws SQLException {
        // Ids are read before the update because the update may change the very columns the WHERE
        // tests, and read afterwards the changed rows might no longer match.
        List<ID> ids = selectIdsUsingSameWhere(mUpdateBuilder.getPreparedWhere());
        int result = super.update(preparedUpdate);
        if (result > 0) {
            liftItemsFromDisc(ids);
        }
        LOG.d("DAO: finish update");
        return result;
    }

    private void liftItemsFromDisc(List<ID> ids) throws SQLException {
        List<T> ts = queryIgnoreCacheByIds(ids);
        notifyUpdated(getActualObjects(ts));
    }

    /**
     * Reads fresh rows for the given ids with no object cache, so the results are new instances
     * rather than cached ones.
     */
    public List<T> queryIgnoreCacheByIds(List<ID> ids) throws SQLException {
        return queryIgnoreCache(queryBuilder().where().in(getIdColumnName(), ids).prepare());
    }

    @NonNull
    private List<ID> selectIdsUsingSameWhere(Where<T, ID> where) throws SQLException {
        // Built directly rather than through queryBuilder, it selects the id column under the
        // captured WHERE, so each returned object is used only for its id.
        QueryBuilder<T, ID> selectQuery = new QueryBuilder<>(databaseType, tableInfo, this);
        selectQuery.selectColumns(getIdColumnName());
        selectQuery.setWhere(where);
        List<T> ts = queryIgnoreCache(selectQuery.prepare());
        List<ID> ids = new ArrayList<>();
        for (T data : ts) {
            ids.add(extractId(data));
        }
        return ids;
    }

    private List<T> queryIgnoreCache(PreparedQuery<T> preparedQuery) throws SQLException {
        return statementExecutor.query(connectionSource, preparedQuery, null);
    }

    private String getIdColumnName() {
        return getTableInfo().getIdField().getColumnName();
    }

    @Override
    public QueryBuilder<T, ID> queryBuilder() {
        checkForInitialized();
        return new FixedQueryBuilder<>(databaseType, tableInfo, this);
    }

    @Override
    public UpdateBuilder<T, ID> updateBuilder() {
        checkForInitialized();
        mUpdateBuilder = new UpdateBuilderWrapper<>(databaseType, tableInfo, this);
        return mUpdateBuilder;
    }

    @Override
    public DeleteBuilder<T, ID> deleteBuilder() {
        checkForInitialized();
        mDeleteBuilder = new DeleteBuilderWrapper<>(databaseType, tableInfo, this);
        return mDeleteBuilder;
    }

    /**
     * For each new object, if the cache already holds a different instance with the same id, this
     * copies the new values into that cached instance and returns it, so holders of the old
     * reference see the update. Otherwise the new object itself is returned. With no updatable
     * cache the result is empty, and notifyUpdated ignores it in that case anyway.
     */
    protected Collection<T> getActualObjects(Collection<T> newOnes) throws SQLException {
        List<T> result = new ArrayList<>();
        UpdatableObjectsCache cache = getUpdatableObjectCache();
        if (cache != null) {
            for (T newObject : newOnes) {
                final ID id = extractId(newObject);
                T cacheObject = cache.get(getDataClass(), id);
                if (cacheObject != null && cacheObject != newObject && newObject instanceof EntityMapper) {
                    @SuppressWarnings("unchecked")
                    EntityMapper<T> cacheMapper = (EntityMapper<T>) cacheObject;
                    cacheMapper.mapFrom(newObject, cacheObject);
                    result.add(cacheObject);
                } else {
                    result.add(newObject);
                }
            }
        }

        return result;
    }

    synchronized protected void notifyUpdated(Collection<T> objects) throws SQLException {
        UpdatableObjectsCache cache = getUpdatableObjectCache();
        if (cache != null) {
            // Each object is wrapped with its id, and all of them are registered in one call.
            List<CacheObjectHolder<ID, T>> newHolder = new ArrayList<>();
            for (T object : objects) {
                newHolder.add(new CacheObjectHolder<>(extractId(object), object));
            }
            cache.registerAll(getDataClass(), newHolder);
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    protected UpdatableObjectsCache getUpdatableObjectCache() {
        // Any other cache type, or no cache, yields null, which every caller here treats as no
        // cache to maintain.
        ObjectCache cache = getObjectCache();
        if (cache instanceof UpdatableObjectsCache) {
            return (UpdatableObjectsCache) cache;
        }
        return null;
    }

    @Override
    public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
        // Ids and their current objects are gathered before the delete, since afterwards the rows
        // can no longer be read.
        List<ID> ids = selectIdsUsingSameWhere(mDeleteBuilder.getPreparedWhere());
        Collection<T> objects = getActualObjects(queryIgnoreCacheByIds(ids));
        int result = super.delete(preparedDelete);
        if (result > 0) {
            notifyDeleted(objects);
            // Subclasses are notified first, while the ids are still in the cache, and the ids are
            // dropped after that.
            removeIdsFromCache(ids);
        }
        return result;
    }

    private void removeIdsFromCache(List<ID> ids) {
        UpdatableObjectsCache cache = getUpdatableObjectCache();
        if (cache != null) {
            for (ID id : ids) {
                cache.remove(getDataClass(), id);
            }
        }
    }

    /**
     * Empty hook, called after a successful builder delete with the objects as they were before
     * deletion.
     */
    protected void notifyDeleted(Collection<T> objects) {
    }

    /**
     * Update builder that remembers the WHERE in force at its last prepare, so the DAO can reuse
     * it to select the affected ids.
     */
    public static class UpdateBuilderWrapper<T extends Identifier<ID>, ID extends Comparable<ID>> extends UpdateBuilder<T, ID> {
        private Where<T, ID> mPreparedWhere;

        public UpdateBuilderWrapper(DatabaseType databaseType, TableInfo<T, ID> tableInfo, Dao<T, ID> dao) {
            super(databaseType, tableInfo, dao);
        }

        public Where<T, ID> getPreparedWhere() {
            return mPreparedWhere;
        }

        @Override
        public PreparedUpdate<T> prepare() throws SQLException {
            PreparedUpdate<T> prepare = super.prepare();
            // Captured only after the base prepare succeeds, so a failing prepare leaves the
            // previous value.
            mPreparedWhere = where;
            return prepare;
        }
    }

    /**
     * Same capture as the update wrapper, used for deletes.
     */
    public static class DeleteBuilderWrapper<T extends Identifier<ID>, ID extends Comparable<ID>> extends DeleteBuilder<T, ID> {
        private Where<T, ID> mPreparedWhere;

        public DeleteBuilderWrapper(DatabaseType databaseType, TableInfo<T, ID> tableInfo, Dao<T, ID> dao) {
            super(databaseType, tableInfo, dao);
        }

        public Where<T, ID> getPreparedWhere() {
            return mPreparedWhere;
        }

        @Override
        public PreparedDelete<T> prepare() throws SQLException {
            PreparedDelete<T> prepare = super.prepare();
            mPreparedWhere = where;
            return prepare;
        }
    }
}
