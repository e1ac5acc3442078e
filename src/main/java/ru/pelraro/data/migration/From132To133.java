/*
 * Adds a sender_validator text column to advertising_banners; existing rows take the default
 * written in the statement.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From132To133 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE `advertising_banners` ADD COLUMN `sender_validator` VARCHAR default ``;");
    }
}
