/*
 * Adds a has_inline column to mail_message_content. SQLite stores BOOLEAN with numeric affinity,
 * and existing rows get NULL.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From94To95 implements Migration {
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE `mail_message_content` ADD COLUMN `has_inline` BOOLEAN");
    }
}
