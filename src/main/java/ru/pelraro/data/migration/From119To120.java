/*
 * Adds an add_contact_footer_enabled boolean column to configuration; existing rows hold NULL
 * because no default is set.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From119To120 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        String sql = "ALTER TABLE configuration ADD COLUMN add_contact_footer_enabled BOOLEAN;";
        db.execSQL(sql);
    }
}
