/*
 * Adds a push_ack_url column to notification; existing rows are left with NULL.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From168To169 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL( "ALTER TABLE `notification`" +
                " ADD COLUMN `push_ack_url` STRING DEFAULT NULL;");
    }
}
