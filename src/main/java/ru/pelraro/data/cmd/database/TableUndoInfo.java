/*
 * Describes one table for undo: its entity class, table name, ordered columns, key columns and
 * whether rows are restored with replace. It builds SQL text with ? placeholders in column order:
 * a plain insert, an insert or replace, and an update. A select is also built with quoted literal
 * conditions. Each statement is built on first request and kept for later calls.
 */
package ru.pelraro.data.cmd.database;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TableUndoInfo<T> {
    private final Class<T> entityClass;
    private final String tableName;
    private final String[] columns;
    private final String[] keyColumns;
    private final boolean replace;
    private String insertStatement;
    private String insertOrReplaceStatement;
    private String updateStatement;

    public TableUndoInfo(Class<T> entityClass, String tableName, String[] columns, String[] keyColumns, boolean replace) {
        this.entityClass = entityClass;
        this.keyColumns = keyColumns;
        this.tableName = tableName;
        // Columns are copied, so later changes to the caller's array cannot change the generated
        // SQL.
        this.columns = Arrays.copyOf(columns, columns.length);
        this.replace = replace;
    }

    /**
     * Linear, case-sensitive search that returns -1 when the name is absent.
     */
    public int indexOfColumn(String columnName) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public String getInsertOrReplaceStatement() {
        if (TextUtils.isEmpty(insertOrReplaceStatement)) {
            insertOrReplaceStatement = buildInsertSql(tableName, columns, true);
        }
        return insertOrReplaceStatement;
    }

    public String getInsertStatement() {
        if (TextUtils.isEmpty(insertStatement)) {
            insertStatement = buildInsertSql(tableName, columns, false);
        }
        return insertStatement;
    }

    /**
     * The statement is built with the id column of the first call and returned unchanged on every
     * later call.
     */
    public String getUpdateStatement(String idColumnName) {
        if (TextUtils.isEmpty(updateStatement)) {
            updateStatement = buildUpdateSql(tableName, columns, idColumnName);
        }
        return updateStatement;
    }

    public boolean isReplace() {
        return replace;
    }

    public String[] getColumns() {
        return columns;
    }

    public String[] getKeyColumns() {
        return keyColumns;
    }

    private String buildUpdateSql(String table, String[] columns, String idColumn) {
        // If idColumn is not among the columns, the index is -1 and the lookup below throws
        // ArrayIndexOutOfBoundsException.
        int idColumnIndex = indexOfColumn(idColumn);
        StringBuilder sb = new StringBuilder();
        sb.append("update ").append(table).append(" set ");

        int count = 0;
        for (String column : columns) {
            if (!column.equals(idColumn)) {
                if (count > 0) {
                    sb.append(", ");
                }
                sb.append("`").append(column).append("`").append(" = ?");
                ++count;
            }
        }

        // Parameters bind in order: every non-id column in column order, then the id last. Columns
        // {_id, name, flags} with id _id give "update t set `name` = ?, `flags` = ? where `_id` =
        // ?".
        sb.append(" where ").append("`").append(columns[idColumnIndex]).append("`").append(" = ?");
        return sb.toString();
    }

    /**
     * Columns {a, b} with replace give "insert  or replace into t (`a`, `b`)  values  ( ?, ?)";
     * the extra spaces do not change the SQL.
     */
    private String buildInsertSql(String table, String[] columns, boolean replace) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert ");
        if (replace) {
            sb.append(" or replace ");
        }
        sb.append("into ").append(table).append(" (");

        StringBuilder values = new StringBuilder();

        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(", ");
                values.append(", ");
            }
            sb.append("`").append(columns[i]).append("`");
            values.append("?");
        }

        sb.append(") ").append(" values ").append(" ( ").append(values.toString()).append(")");

        return sb.toString();
    }

    /**
     * The columns text and keys are inserted as given, and only values are quoted. HashMap order
     * varies, which the AND join makes harmless. A null value becomes the text 'null', and an
     * empty map leaves the text ending in " where ". With {folder: it's}, the result is "select *
     * from t where folder = 'it''s'".
     */
    String buildSelectSql(String columns, HashMap<String, String> query) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append(columns).append(" from ").append(tableName).append(" where ");
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (!isFirst) {
                sb.append(" AND ");
            }
            // single quotes are doubled so a value cannot leave the string literal
            sb.append(entry.getKey()).append(" = '")
                    .append(String.valueOf(entry.getValue()).replace("'", "''")).append("'");
            isFirst = false;
        }
        return sb.toString();
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Key columns and the replace flag are not compared, so two infos that differ only in those
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TableUndoInfo<?> that = (TableUndoInfo<?>) o;

        if (!entityClass.equals(that.entityClass)) {
            return false;
        }
        if (!tableName.equals(that.tableName)) {
            return false;
        }
        return Arrays.equals(columns, that.columns);

    }

    @Override
    public int hashCode() {
        int result = entityClass.hashCode();
        result = 31 * result + tableName.hashCode();
        result = 31 * result + Arrays.hashCode(columns);
        return result;
    }
}
