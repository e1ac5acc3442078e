/*
 * Adds social_type and tracking_url TEXT columns to config_plate. Existing rows get NULL, and
 * execSQL throws if either column already exists.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From98To99 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE config_plate  ADD COLUMN social_type TEXT;");
        database.execSQL("ALTER TABLE config_plate  ADD COLUMN tracking_url TEXT;");
    }

}
