/*
 * Adds a meta_categories text column to mail_message_content; existing rows get the declared
 * default '' instead of NULL.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From164To165 implements Migration{

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE `mail_message_content`" +
                " ADD COLUMN `meta_categories` VARCHAR DEFAULT '';");
    }
}
