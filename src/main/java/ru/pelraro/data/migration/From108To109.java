/*
 * Adds a nullable integer fetch_period_seconds column to configuration; existing rows get NULL
 * because no default is given.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From108To109 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        String sql = "ALTER TABLE configuration ADD COLUMN fetch_period_seconds INTEGER;";
        db.execSQL(sql);
    }

}
