/*
 * Adds a last_senders column to meta_threads; SQLite requires a non-null default when adding a NOT
 * NULL column, so existing rows get '[]'.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From170To171 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL(
                "ALTER TABLE `meta_threads`" +
                        " ADD COLUMN `last_senders` VARCHAR NOT NULL DEFAULT '[]';");
    }
}
