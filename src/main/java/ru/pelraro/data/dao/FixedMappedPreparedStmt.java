/*
 * Maps one result row to an entity while sharing instances through ORMLite's object cache. A row
 * whose id is already cached returns that instance. Otherwise a new object is put in the cache
 * before its fields are filled, so nested lookups for the same id get it back, and cache
 * notifications are locked for that span. After filling, the object stays cached only when the
 * query selected every non-foreign column of the table. Column positions found on the first fully
 * mapped row are reused for later rows.
 */
package ru.pelraro.data.dao;

import com.j256.ormlite.dao.BaseForeignCollection;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.ArgumentHolder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.mapped.MappedPreparedStmt;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.data.cache.NotificationLockable;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ArrayUtils;

@LogConfig(logLevel = Level.D, logTag = "FixedMappedPreparedStmt")
public class FixedMappedPreparedStmt<T, ID> extends MappedPreparedStmt<T, ID> {

    private static final Log LOG = Log.getLog(FixedMappedPreparedStmt.class);
    /**
     * Null until a row maps fully; after that it is shared by later mapRow calls on this
     * statement.
     */
    private Map<String, Integer> columnPositions = null;
    /**
     * Set by setParentInformation; while it is null, the parent check in mapRow is skipped.
     */
    private Object parent = null;
    private Object parentId = null;
    /**
     * Decided once in the constructor from the columns the query selects.
     */
    private boolean shouldBeCached;

    public FixedMappedPreparedStmt(TableInfo<T, ID> tableInfo, String statement, FieldType[] argFieldTypes, FieldType[] resultsFieldTypes, ArgumentHolder[] argHolders, Long limit, StatementBuilder.StatementType statementType) {
        super(tableInfo, statement, argFieldTypes, resultsFieldTypes, argHolders, limit, statementType);
        shouldBeCached = resolveShouldBeCached(tableInfo, resultsFieldTypes);
    }

    @Override
    public T mapRow(DatabaseResults results) throws SQLException {
        Map<String, Integer> columnPositions;
        if (this.columnPositions == null) {
            columnPositions = new HashMap<String, Integer>();
        } else {
            columnPositions = this.columnPositions;
        }
        ObjectCache objectCache = results.getObjectCache();

        // The id is read first because both the cache lookup and the foreign collections need it.
        ID id = idField.resultToJava(results, columnPositions);

        if (objectCache != null) {
            T cached = objectCache.get(clazz, id);
            if (cached != null) {
                return cached;
            }
        }

        T result = tableInfo.createObject();

        // Object was not in cache, so we add it.
        boolean hasForeignCollections = false;
        // A null cache or a null id skips caching entirely, so the object is built fresh and no
        // lock is taken.
        final boolean useCache = couldUseCache(objectCache, id);
        if (useCache) {
            lockNotifications(objectCache);
            objectCache.put(clazz, id, result);
        }
        try {
            for (FieldType fieldType : resultsFieldTypes) {
                if (fieldType.isForeignCollection()) {
                    hasForeignCollections = true;
                    continue;
                }

                Object value = fieldType.resultToJava(results, columnPositions);
                // A field whose declared type is the parent's class and whose column value equals
                // parentId gets the parent instance itself, with the flag marking it as a parent
                // reference.
                if (value != null && parent != null && fieldType.getField().getType() == parent.getClass() && value.equals(parentId)) {
                    // reuse the parent instance to cut a possible cascading loop
                    fieldType.assignField(result, parent, true, objectCache);
                } else {
                    fieldType.assignField(result, value, false, objectCache);
                }
            }
            // Foreign collections are built in a second pass, after all plain fields are set on
            // the result.
            if (hasForeignCollections) {
                for (FieldType fieldType : resultsFieldTypes) {
                    if (!fieldType.isForeignCollection()) {
                        continue;
                    }
                    Object collection = fieldType.buildForeignCollection(result, id);
                    if (collection != null) {
                        fieldType.assignField(result, collection, false, objectCache);
                    }
                }
            }
        } catch (SQLException e) {
            // The half-filled placeholder is removed and notifications are unlocked before the
            // error is rethrown.
            if (useCache) {
                objectCache.remove(clazz, id);
                unLockNotifications(objectCache);
            }
            throw e;
        }

        if (useCache) {
            // The placeholder is always removed first; putInCache puts it back only when
            // shouldBeCached, so objects built from a partial column selection do not stay in the
            // cache.
            objectCache.remove(clazz, id);
            putInCache(objectCache, id, result);
            unLockNotifications(objectCache);
            LOG.v("assigned object cached instance " + result);
        } else {
            LOG.v("not updated object");
        }
        if (this.columnPositions == null) {
            this.columnPositions = columnPositions;
        }
        return result;
    }
    private void putInCache(ObjectCache cache, ID id, T result) {
        if (shouldBeCached) {
            cache.put(clazz, id, result);
        }
    }

    private void lockNotifications(ObjectCache cache){
        if (cache instanceof NotificationLockable){
            ((NotificationLockable) cache).lock();
        }
    }
    private void unLockNotifications(ObjectCache cache){
        if (cache instanceof NotificationLockable){
            ((NotificationLockable) cache).unlock();
        }
    }

    /**
     * Example: the table has fields id, name and folder (foreign), and the query selects id and
     * name. The lengths differ, folder is skipped as foreign, and id and name are both found, so
     * the result is true. If name were not selected, the result would be false.
     */
    private static <T, ID> boolean resolveShouldBeCached(TableInfo<T, ID> info, FieldType[] resultsFieldTypes) {
        if (info.getFieldTypes() == null || resultsFieldTypes == null) {
            return false;
        }
        if (info.getFieldTypes().length == resultsFieldTypes.length) {
            // nothing is filtered out from main result - then all fields are saved
            return true;
        }
        for (FieldType fieldType : info.getFieldTypes()) {
            if (fieldType.isForeign() || fieldType.isForeignCollection()) {
                //fields dependency
                continue;
            }
            if (!ArrayUtils.contains(resultsFieldTypes, fieldType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * if sub-request creates this
     * object, you can use this to
     * persist field dependency
     */
    @Override
    public void setParentInformation(Object parent, Object parentId){
        this.parent = parent;
        this.parentId = parentId;
    }
    private static boolean couldUseCache(ObjectCache cache, Object id){
        return cache != null && id != null;
    }
}
