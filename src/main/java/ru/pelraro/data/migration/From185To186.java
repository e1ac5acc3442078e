/*
 * Adds smart_reply_stage to mail_message_content, setting every existing message to stage 0
 * through the default.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From185To186 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE `mail_message_content` ADD COLUMN `smart_reply_stage` SMALLINT DEFAULT 0;");
    }
}
