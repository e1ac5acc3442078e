/*
 * Empties one entity's table: removes that class's entries from its DAO's object cache, then
 * deletes all rows through the helper's connection source, printing and swallowing any
 * SQLException.
 */
package ru.pelraro.data.sqlitehelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

class TableClearOperation implements SqliteHelper.ClassSpecificOperation {
    /**
     * Must be assigned before apply runs.
     */
    SqliteHelper helper;

    @Override
    public void apply(Class<?> clazz) {
        try {
            Dao dao = helper.getDao(clazz);
            ObjectCache cache = dao.getObjectCache();
            if (cache != null) {
                cache.clear(clazz);
            }
            TableUtils.clearTable(helper.getConnectionSource(), clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
