/*
 * Adds a nullable thread_has_multiple_messages INTEGER column to notification; needing no Context,
 * it implements Migration directly.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From75to76 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE notification ADD COLUMN thread_has_multiple_messages INTEGER;");
    }
}
