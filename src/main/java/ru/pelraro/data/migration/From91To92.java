/*
 * Adds a custom_plate_info BLOB column to config_plate; existing rows get NULL there.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From91To92 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE config_plate ADD COLUMN custom_plate_info BLOB;");
    }
}
