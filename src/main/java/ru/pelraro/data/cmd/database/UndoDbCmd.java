/*
 * Replays undo snapshots held in an UndoHolder against the database. For each TableUndoInfo,
 * execute finds that entity's DAO and id column, then either deletes the saved row (replace
 * entries) or writes the saved values back through restoreRow. restoreRow falls back from an
 * UPDATE to an INSERT and then to an insert-or-replace statement. After each entry with a known
 * id, refreshRow passes that id to an UpdatableObjectsDao's refresh so its object cache follows
 * the restored data. The result counts the rows updated, inserted or deleted across all entries.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.dao.UpdatableObjectsDao;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "UndoDbCmd")
public class UndoDbCmd<T, ID> extends DatabaseCommandBase<UndoHolder, T, ID> {

    private static final Log log = Log.getLog(UndoDbCmd.class);

    public UndoDbCmd(Context context, Class<T> classz, UndoHolder params) {
        super(context, classz, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // Selects the executor registered under the name DATABASE.
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, ID> execute(Dao<T, ID> dao) throws SQLException {

        UndoHolder holder = getParams();
        int updated = 0;
        int inserted = 0;

        // The iterator must be closed; the finally block does it even when a statement throws
        // partway through the entries.
        UndoHolder.CloseableIterator<TableUndoInfo<?>> iterator = holder.iterator(false);

        try {
            while (iterator.hasNext()) {
                TableUndoInfo<?> info = iterator.next();
                Dao<?, ?> dao2 = getDao(info.getEntityClass());
                // Casts to BaseDaoImpl to reach the table metadata; the id column name is then
                // looked up among the snapshot's columns, and idPos is negative when the snapshot
                // lacks it.
                String idField = ((BaseDaoImpl) dao2).getTableInfo().getIdField().getColumnName();
                int idPos = info.indexOfColumn(idField);

                // Replace entries are undone by deleting the row with the saved id; without an id
                // column nothing is deleted. Deleted rows are added to inserted, so they still
                // count toward the returned total.
                if (info.isReplace()) {
                    if (idPos >= 0) {
                        DeleteBuilder<?, ?> deleteBuilder = dao2.deleteBuilder();
                        deleteBuilder.where().eq(idField, info.getKeyColumns()[idPos]);
                        inserted += deleteBuilder.delete();
                    }
                } else {
                    // Other entries restore the saved values; getKeyColumns holds one value per
                    // snapshot column, in the snapshot's column order.
                    updated += restoreRow(dao2, info, info.getKeyColumns(), idPos, idField);
                }

                // Refreshing needs the id, so entries without an id column leave any cached object
                // untouched.
                if (idPos >= 0) {
                    refreshRow(dao2, info.getKeyColumns(), idPos);
                }
            }
        } finally {
            iterator.close();
        }

        // For example, two restored rows and one deleted row give 3.
        return new AsyncDbHandler.CommonResponse<>(updated + inserted);
    }

    /**
     * Tries an UPDATE keyed on the id first and inserts only when that changes no rows, either
     * because the row is missing or because there is no id column. Returns the update count when
     * it is non-zero, otherwise the insert count.
     */
    private int restoreRow(Dao<?, ?> dao, TableUndoInfo<?> info, String[] params, int idPos, String pkColumn) throws SQLException {
        int updated = 0;
        int inserted = 0;
        if (idPos >= 0) {
            String updateSql = info.getUpdateStatement(pkColumn);
            // The update statement takes the id last; for example, values [a, 42, c] with idPos 1
            // are bound as [a, c, 42].
            String[] updateValues = moveIndexToEnd(params, idPos);
            updated = dao.executeRaw(updateSql, updateValues);
            log.d("updated " + updated + " " + updateSql);
            log.d("values " + Arrays.toString(updateValues));
        }
        if (updated == 0) {
            String insertSql = info.getInsertStatement();
            // A failed plain insert, such as one hitting a unique constraint, is retried as
            // insert-or-replace after the conflicting object is removed from the cache, so the
            // cache does not keep the old object under its id.
            try {
                inserted = dao.executeRaw(insertSql, params);
            } catch (SQLException e) {
                // drop the cached duplicate before replacing the row
                evictCache(info, params, pkColumn);
                inserted = dao.executeRaw(info.getInsertOrReplaceStatement(), params);
            }

            log.d("inserted " + inserted + " " + insertSql);
            log.d("values " + Arrays.toString(params));
        }
        return updated != 0 ? updated : inserted;
    }

    /**
     * Removes from the object cache the stored row that clashes with params on its unique-combo
     * columns. It collects those columns' values from params by snapshot column index, selects the
     * matching row's id with buildSelectSql, converts that string to the id field's Java type and
     * evicts it. Does nothing when the DAO has no cache or the entity has no unique-combo columns;
     * a failed query is only logged.
     */
    private void evictCache(TableUndoInfo info, String[] params, String pkColumn) {
        BaseDaoImpl<?, ?> dao = (BaseDaoImpl<?, ?>) getDao(info.getEntityClass());
        if (dao instanceof UpdatableObjectsDao
                && dao.getObjectCache() != null) {
            FieldType[] fields = dao.getTableInfo().getFieldTypes();
            HashMap<String, String> inMemoryValues = new HashMap<>();
            for (FieldType field : fields) {
                if (field.isUniqueCombo()) {
                    inMemoryValues.put(field.getColumnName(), params[info.indexOfColumn(field.getColumnName())]);
                }
            }
            if (!inMemoryValues.isEmpty()) {
                String duplicateRawQuery = info.buildSelectSql(pkColumn, inMemoryValues);
                try {
                    GenericRawResults<String[]> rawResults = dao.queryRaw(duplicateRawQuery);
                    String id = rawResults.getFirstResult()[0];
                    dao.getObjectCache().remove(info.getEntityClass(),
                            dao.getTableInfo().getIdField().convertStringToJavaField(id, 0));
                } catch (SQLException e) {
                    log.e("Failed to get duplicate entry", e);
                }
            }
        }
    }

    /**
     * Copies params while skipping idPos, then puts the id in the last slot; the other values keep
     * their relative order. Requires idPos to lie within the array.
     */
    private String[] moveIndexToEnd(String[] params, int idPos) {
        String[] result = new String[params.length];
        int pos = 0;
        for (int i = 0; i < params.length; i++) {
            if (i != idPos) {
                result[pos] = params[i];
                pos++;
            }
        }
        result[params.length - 1] = params[idPos];
        return result;
    }

    /**
     * Only a DAO that is an UpdatableObjectsDao and has an object cache is refreshed, with a
     * one-element id list.
     */
    private void refreshRow(Dao dao, String[] params, int idPos) throws SQLException {
        if (dao instanceof UpdatableObjectsDao
                && dao.getObjectCache() != null) {
            List<String> ids = new ArrayList<>();
            ids.add(params[idPos]);
            ((UpdatableObjectsDao) dao).refresh(ids);
        }
    }
}
