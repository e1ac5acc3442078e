/*
 * Adds a thumbnail_html column to mails_attachments; it has no declared type or default, so
 * existing rows hold NULL.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From172To173 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE `mails_attachments`" +
                " ADD COLUMN `thumbnail_html`;");
    }
}
