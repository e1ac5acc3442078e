/*
 * Adds a formatted_html_body text column to mail_message_content; existing rows hold NULL in it.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From93To94 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE `mail_message_content` ADD COLUMN `formatted_html_body` VARCHAR");
    }
}
