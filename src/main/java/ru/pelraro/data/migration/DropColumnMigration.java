package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.Set;

import ru.pelraro.data.sqlitehelper.SqliteDatabases;

/**
 * A helper class that does the drop column operation by renaming the table, creating it anew
 * and copying the data over.
 */
abstract class DropColumnMigration implements Migration {

    private String tableName;
    private String oldTableName;

    public DropColumnMigration(final String tableName) {
        this.tableName = tableName;
        // Renaming fails if a table with this "_old" name already exists.
        this.oldTableName = tableName + "_old";
    }

    private void renameTable(SQLiteDatabase db) {
        String sql = "ALTER TABLE `" + tableName +  "` RENAME TO `" + oldTableName + "`";
        db.execSQL(sql);
    }

    private void dropOldTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS `" + oldTableName + "`";
        db.execSQL(sql);
    }

    private void createTable(SQLiteDatabase db) {
        String sql = createTableSql();
        db.execSQL(sql);
    }

    private void copyData(SQLiteDatabase db) {
        // Columns are read from the new table, so the dropped column is left out. Every remaining
        // column must also exist in the old table.
        Set<String> columns = SqliteDatabases.getQuotedColumnNames(db, tableName);

        String sql = "INSERT INTO `" + tableName + "` (" + TextUtils.join(", ", columns) + ")" +
                " SELECT " + TextUtils.join(", ", columns) + " FROM `" + oldTableName + "`";
        db.execSQL(sql);
    }

    /**
     * Subclass should implement this method to provide the SQL to create the new table without the
     * column that needs to be dropped
     * @return the SQL to create the new table
     */
    public abstract String createTableSql();

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // Order matters. Renaming frees the name, the new table takes it, data is copied across,
        // and only then is the old table dropped. Nothing here undoes earlier steps if a later one
        // throws.
        renameTable(db);
        createTable(db);
        copyData(db);
        dropOldTable(db);
    }
}
