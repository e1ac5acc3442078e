/*
 * Adds a nullable integer show_times_limit column to config_plate; existing rows get NULL because
 * no default is set.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From113To114 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        final String sql = "ALTER TABLE config_plate ADD COLUMN show_times_limit INTEGER;";
        db.execSQL(sql);
    }

}
