/*
 * Rebuilds mail_thread_representation through a temporary table. The eighteen listed columns are
 * copied and any other columns are dropped. The copy is then renamed into place.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From77To78 implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // The temp table leaves out is_flagged and is_unread, which From66To67 creates, so those
        // values are not carried over; `from`, `to` and the other names are backtick-quoted
        // because FROM and TO are SQL keywords.
        db.execSQL("CREATE TABLE `mail_thread_representation_temp` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `blind_copy` VARCHAR , `copy` VARCHAR , `date` VARCHAR , `length_flagged` INTEGER , `folder_id` BIGINT , `from` VARCHAR , `has_attach` SMALLINT , `is_forward` SMALLINT , `is_reply` SMALLINT , `last` VARCHAR , `changes` INTEGER , `changes_payload` BLOB , `mail_thread` INTEGER , `messages_count` INTEGER , `snippet` VARCHAR , `subject` VARCHAR , `to` VARCHAR , `length_unread` INTEGER , UNIQUE (`folder_id`,`mail_thread`) )");
        // `_id` is not copied and is renumbered by AUTOINCREMENT; the UNIQUE (folder_id,
        // mail_thread) key covers the same pair as before, so rows unique in the old table cannot
        // conflict here.
        db.execSQL("INSERT INTO mail_thread_representation_temp (`blind_copy`, `copy`, `date`, `length_flagged`, `folder_id`, `from`, `has_attach`, `is_forward`, `is_reply`  , `last`  , `changes`  , `changes_payload` , `mail_thread`  , `messages_count`  , `snippet`  , `subject`  , `to`  , `length_unread`) " +
                "SELECT `blind_copy`, `copy`, `date`, `length_flagged`, `folder_id`, `from`, `has_attach`, `is_forward`, `is_reply`  , `last`  , `changes`  , `changes_payload` , `mail_thread`  , `messages_count`  , `snippet`  , `subject`  , `to`  , `length_unread` " +
                "FROM mail_thread_representation;");
        // The DROP must come before the rename, which needs the name free; no transaction is
        // opened here, so if the rename throws, the data sits only under the temp name unless the
        // caller rolls back.
        db.execSQL("DROP TABLE mail_thread_representation;");
        db.execSQL("ALTER TABLE mail_thread_representation_temp RENAME TO mail_thread_representation;");
    }
}
