/*
 * Adds a smart_reply SMALLINT flag to mail_message_content with default 0, so every existing row
 * reads 0 afterwards.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From154To155 implements Migration{

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException
    {
        database.execSQL("ALTER TABLE `mail_message_content` ADD COLUMN `smart_reply` SMALLINT DEFAULT 0;");
    }
}
