/*
 * Creates pending_operation, whose UNIQUE constraint on account, folder_id, newsletters_only and
 * sender_name makes a second insert of the same combination fail. It then adds an is_newsletter
 * flag, default 0, to mail_message and mail_thread_representation, so existing rows count as not
 * newsletters.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From166To167 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS `pending_operation` (" +
                        "`account` VARCHAR NOT NULL , " +
                        "`folder_id` BIGINT NOT NULL , " +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "`newsletters_only` SMALLINT NOT NULL , " +
                        "`sender_name` VARCHAR NOT NULL , " +
                        "UNIQUE (`account`,`folder_id`,`newsletters_only`,`sender_name`) " +
                        ")");

        db.execSQL("ALTER TABLE `mail_message`" +
                " ADD COLUMN `is_newsletter` SMALLINT DEFAULT 0;");

        db.execSQL("ALTER TABLE `mail_thread_representation`" +
                " ADD COLUMN `is_newsletter` SMALLINT DEFAULT 0;");
    }
}
