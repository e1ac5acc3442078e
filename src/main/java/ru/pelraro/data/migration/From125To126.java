/*
 * Adds a nullable behavior_name text column to configuration; existing rows hold NULL.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From125To126 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE configuration ADD COLUMN "
                + "`behavior_name` VARCHAR;");
    }
}
