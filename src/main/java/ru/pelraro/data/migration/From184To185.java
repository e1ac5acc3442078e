/*
 * Adds is_newsletter to mail_message_content; existing messages get 0 from the column default.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From184To185 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE `mail_message_content` ADD COLUMN `is_newsletter` SMALLINT DEFAULT 0;");
    }
}
