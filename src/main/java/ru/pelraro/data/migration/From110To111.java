/*
 * Adds unsubscribe_enabled to configuration only when the column is absent, so that a table
 * already having it does not fail with a duplicate-column error.
 */
package ru.pelraro.data.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From110To111 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * from configuration", null);
            // getColumnIndex returns -1 for an unknown column, and column names come from the
            // query even when the table has no rows.
            boolean columnIsPresent = cursor.getColumnIndex("unsubscribe_enabled") >= 0;
            if (!columnIsPresent) {
                db.execSQL("ALTER TABLE configuration ADD COLUMN unsubscribe_enabled BOOLEAN;");
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
