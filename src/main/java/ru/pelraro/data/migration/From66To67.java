/*
 * Adds a mail_thread_id column to mail_message and creates the mail_thread and
 * mail_thread_representation tables.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From66To67 migration")
public class From66To67 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From66To67.class);

    protected From66To67(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // mail_thread_id holds text, like mail_thread's `_id`, and is NULL in existing messages.
        db.execSQL("ALTER TABLE mail_message ADD COLUMN mail_thread_id VARCHAR;");
        {
            // Plain CREATE TABLE without IF NOT EXISTS throws if the table exists; the (account,
            // _id) pair is unique, though rows with a NULL account are not held to it.
            db.execSQL("CREATE TABLE `mail_thread` (`account` VARCHAR , `_id` VARCHAR , `priority` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `length` INTEGER , UNIQUE (`account`,`_id`) ) ");
        }
        {
            // Here `_id` is the integer primary key, unlike mail_thread; UNIQUE (mail_thread,
            // folder_id) allows one row per pair of thread value and folder.
            db.execSQL("CREATE TABLE `mail_thread_representation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `blind_copy` VARCHAR , `copy` VARCHAR , `date` VARCHAR , `from` VARCHAR , `last` VARCHAR , `changes_payload` BLOB , `mail_thread` INTEGER , `snippet` VARCHAR , `subject` VARCHAR , `to` VARCHAR , `length_flagged` INTEGER , `folder_id` BIGINT , `has_attach` SMALLINT , `is_flagged` SMALLINT , `is_unread` SMALLINT , `changes` INTEGER , `messages_count` INTEGER , `length_unread` INTEGER , UNIQUE (`mail_thread`,`folder_id`) ) ");
        }
    }
}
