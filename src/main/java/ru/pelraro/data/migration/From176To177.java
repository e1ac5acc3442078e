/*
 * Creates undo_operations, which stores an operation_id with class, entity_table, vals and columns
 * text per row; _id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert omits it.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From176To177 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS `undo_operations` (" +
                        "`_id` INTEGER PRIMARY KEY , " +
                        "`operation_id` INTEGER, " +
                        "`class` VARCHAR , " +
                        "`entity_table` VARCHAR , " +
                        "`vals` VARCHAR , " +
                        "`columns` VARCHAR " +
                        ") ");
    }
}
