/*
 * For one entity class, looks up its DAO through the helper and empties that DAO's object cache,
 * printing any SQLException instead of throwing it.
 */
package ru.pelraro.data.sqlitehelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;

import java.sql.SQLException;

class CacheClearOperation implements SqliteHelper.ClassSpecificOperation {
    /**
     * Must be assigned before apply runs; it is never set in this class.
     */
    SqliteHelper helper;

    @Override
    public void apply(Class<?> clazz) {
        try {
            Dao dao = helper.getDao(clazz);
            ObjectCache cache = dao.getObjectCache();
            if (cache != null) {
                // clearAll drops cached objects of every class, not only clazz.
                cache.clearAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
