/*
 * Creates pong_url, a table holding one optional url per auto-incremented id; IF NOT EXISTS lets
 * it run against a database where the table already exists.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From169To170 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS `pong_url` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "`url` VARCHAR , " +
                        "UNIQUE (`id`) " +
                        ") ");
    }
}
