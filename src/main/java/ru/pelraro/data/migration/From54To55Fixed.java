/*
 * Rebuilds mail_message_content so that rows carry their message's account and get new ids, and
 * carries the references held in three attachment tables over to those new ids. migrate copies the
 * joined rows into a copy table. For each referencing table, remapContentIds walks every row and
 * asks findContentCopyId for the new id. That method checks that the old id exists and then uses
 * findIdInCopy, which follows the old row's _id and its message's account to the matching copy
 * row. References that resolve to nothing have their row deleted. Remapping must run after the
 * copy is filled and before the drop, because both lookups read the old table.
 */
package ru.pelraro.data.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From54To55Fixed")
public class From54To55Fixed implements Migration {
    private static final Log log = Log.getLog(From54To55Fixed.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.d("start migration");

        // id is AUTOINCREMENT and is not copied, so every row gets a new id; this is why the
        // references below must be remapped.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mail_message_content_copy` (" +
                "`to_list` VARCHAR , " +
                "`account` VARCHAR , " +
                "`attachlinks_duedate` VARCHAR , " +
                "`attachlinks_group_id` VARCHAR , " +
                "`copy` VARCHAR , " +
                "`from` VARCHAR , " +
                "`from_full` VARCHAR , " +
                "`to` VARCHAR , " +
                "`subject_re` VARCHAR , " +
                "`subject_fwd` VARCHAR , " +
                "`subject` VARCHAR , " +
                "`let_body_html` VARCHAR , " +
                "`let_body_plain` VARCHAR , " +
                "`_id` VARCHAR , " +
                "`next_id` VARCHAR , " +
                "`prev_id` VARCHAR , " +
                "`quote_string` VARCHAR , " +
                "`resent_comment` VARCHAR , " +
                "`resent_date` VARCHAR , " +
                "`resent_from` VARCHAR , " +
                "`resent_to` VARCHAR , " +
                "`reply_all_cc` VARCHAR , " +
                "`reply_all_to` VARCHAR , " +
                "`reply_to` VARCHAR , " +
                "`hasHtml` INTEGER , " +
                "`date_full` BIGINT , " +
                "`is_replied` SMALLINT , " +
                "`is_forwarded` SMALLINT , " +
                "`is_flagged` SMALLINT , " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`is_unreaded` SMALLINT , " +
                "UNIQUE (`account`,`_id`) ) ");

        logRowCount(db, "mail_message_content");

        // The INNER JOIN keeps only content whose id matches a mail_message id and takes account
        // from that message. Two joined rows with the same account and _id break the UNIQUE
        // constraint and make the statement throw.
        db.execSQL("INSERT INTO mail_message_content_copy (" +
                "to_list, " +
                "attachlinks_duedate, " +
                "attachlinks_group_id, " +
                "copy, " +
                "'from'," +
                " from_full, " +
                "'to', " +
                "subject_re, " +
                "subject_fwd, " +
                "subject, " +
                "let_body_html, " +
                "let_body_plain," +
                "_id, " +
                "next_id, " +
                "prev_id, " +
                "quote_string," +
                " resent_comment," +
                " resent_date, " +
                "resent_from, " +
                "resent_to," +
                "reply_all_cc, " +
                "reply_all_to, " +
                "reply_to, " +
                "hasHtml," +
                " date_full, " +
                "is_replied, " +
                "is_forwarded, " +
                "is_flagged," +
                " is_unreaded," +
                "account) " +
                "SELECT " +
                "mail_message_content.to_list,         " +
                " mail_message_content.attachlinks_duedate,  " +
                " mail_message_content.attachlinks_group_id, " +
                " mail_message_content.copy," +
                " mail_message_content.`from`,          " +
                " mail_message_content.from_full,           " +
                " mail_message_content.`to`," +
                "mail_message_content.subject_re," +
                " mail_message_content.subject_fwd,     " +
                " mail_message_content.subject,             " +
                " mail_message_content.let_body_html,        " +
                " mail_message_content.let_body_plain," +
                "mail_message_content._id,             " +
                " mail_message_content.next_id,              " +
                " mail_message_content.prev_id,             " +
                " mail_message_content.quote_string," +
                "    mail_message_content.resent_comment,  " +
                " mail_message_content.resent_date,          " +
                " mail_message_content.resent_from,         " +
                " mail_message_content.resent_to," +
                "mail_message_content.reply_all_cc,        " +
                " mail_message_content.reply_all_to,        " +
                " mail_message_content.reply_to,          " +
                " mail_message_content.hasHtml," +
                " mail_message_content.date_full,       " +
                " mail_message_content.is_replied,         " +
                " mail_message_content.is_forwarded,         " +
                " mail_message_content.is_flagged," +
                "mail_message_content.is_unreaded,     " +
                " mail_message.account " +
                "FROM mail_message_content " +
                "INNER JOIN mail_message " +
                "ON mail_message_content.id = mail_message.id;");

        logRowCount(db, "mail_message_content_copy");

        // Each call names one referencing table and its column holding an old content id. Example:
        // an attachment has mMessageContent_id 7, old content row 7 has _id "m1", and mail_message
        // 7 has account "a". If the copy row (a, m1) received id 3, the attachment's column
        // becomes 3.
        remapContentIds(db, "mais_attachments", "mMessageContent_id");
        remapContentIds(db, "mais_attachlinks", "messageContent_id");
        remapContentIds(db, "mails_cloud_attachments", "messageContent");

        // The drop comes only after all three remaps, since they still query the old table.
        db.execSQL("DROP TABLE mail_message_content;");
        db.execSQL("ALTER TABLE mail_message_content_copy RENAME TO mail_message_content;");
        log.d("finish migration");

    }

    /**
     * Both _id and the named field must exist in the table. Updates and deletes run on the same
     * table while its cursor is still open. Table and field names are concatenated into the SQL,
     * while values are bound as arguments.
     */
    private void remapContentIds(final SQLiteDatabase db, final String table, String field) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * from " + table, null);
            // moveToFirst is false on an empty table, so nothing is changed.
            if (cursor.moveToFirst()) {
                do {
                    String recordId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                    // A null field reaches the lookup as the text "null" through String.valueOf.
                    // That matches no id, so the lookup yields -1 and the row is deleted.
                    String oldMessageId = cursor.getString(cursor.getColumnIndex(field));

                    int newMessageId = findContentCopyId(db, oldMessageId);

                    // -1 means no copy row matches. Deleting the record keeps it from holding an
                    // old id that, after the rebuild, could name a different content row, since
                    // new ids restart from 1.
                    if (newMessageId == -1) {
                        db.execSQL("DELETE FROM " + table + " WHERE _id = ?", new String[]{recordId});
                    } else {
                        db.execSQL("UPDATE " + table + " SET " + field + " = ? WHERE _id = ?", new String[]{String.valueOf(newMessageId), recordId});
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Two-step lookup: checks the old content id exists in the old table, then finds the new id in
     * the copy with the same _id and account. Returns -1 if either step finds nothing.
     */
    private int findContentCopyId(SQLiteDatabase db, String oldMessageId) {
        Cursor cursor = null;
        try {
            // A row is needed only as proof that the old id exists; only then is the costlier join
            // query run.
            cursor = db.rawQuery("SELECT * from " + "mail_message_content" + " WHERE " + "mail_message_content" + "." + "id" + " = ?", new String[]{String.valueOf(oldMessageId)});
            if (cursor.moveToFirst()) {
                return findIdInCopy(db, oldMessageId);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches on the _id and account of the old content row with the given id. Returns -1 when
     * nothing matches.
     */
    private int findIdInCopy(SQLiteDatabase db, String messageId) {
        Cursor cursor = null;
        try {
            // The path is: copy row → old content row with the same _id → that content's message
            // by id → the account must equal the copy row's account. The old content row is the
            // one whose id was passed in, so the result is the copy of exactly that row.
            cursor = db.rawQuery("SELECT mail_message_content_copy.id AS id FROM mail_message_content_copy " +
                    "INNER JOIN mail_message_content ON mail_message_content_copy._id = mail_message_content._id " +
                    "INNER JOIN mail_message ON mail_message_content.id = mail_message.id " +
                    "AND mail_message_content_copy.account = mail_message.account " +
                    "WHERE mail_message_content.id = ?", new String[]{String.valueOf(messageId)});
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("id"));
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Logs count(*) for the given table and closes the cursor in finally. The table name is
     * concatenated into the SQL.
     */
    private void logRowCount(final SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT count(*) FROM " + table + ";", null);
            if (cursor.moveToFirst()) {
                log.d("SELECT count(*) FROM " + table + " = " + cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
