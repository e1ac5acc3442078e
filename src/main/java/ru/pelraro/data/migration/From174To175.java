/*
 * Adds a retries counter to pong_url; existing rows start at 0.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From174To175 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE `pong_url` ADD COLUMN `retries` INTEGER default 0;");
    }
}
