/*
 * Rebuilds mail_message_content so that each row carries the account of its message and is unique
 * per account and _id. migrate creates a copy table with the new schema and fills it by joining
 * the old content rows to mail_message on their shared id. It then drops the old table and renames
 * the copy into its place. logRowCount logs the row counts before and after the copy. The order
 * matters: the copy has to be filled while the old table still exists, and the rename only works
 * once the old name is free.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sets the level and tag used by the static log below.
 */
@LogConfig(logLevel = Level.D, logTag = "From54To55")
public class From54To55 extends MigrationWithContext implements Migration {
    private static final Log log = Log.getLog(From54To55.class);

    public From54To55(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.d("start migration");

        // The new table adds account and a UNIQUE(account, _id) constraint. id is AUTOINCREMENT
        // and is not in the INSERT column list, so each copied row gets a fresh id instead of
        // keeping its old one. IF NOT EXISTS lets an existing copy table be reused instead of
        // failing.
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

        // Counting the source rows before the copy lets the log show how many rows the join kept.
        logRowCount(db, "mail_message_content");

        // The INNER JOIN keeps only content rows whose id matches a mail_message id, and account
        // comes from that message. Content without such a message is not copied and is gone once
        // the old table is dropped. Two joined rows with the same account and _id break the UNIQUE
        // constraint, and the whole statement fails with an exception. from and to are SQL
        // keywords, so they are quoted: single quotes in the target list, which SQLite reads as
        // identifiers there, and backticks in the SELECT.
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

        // Dropping first frees the name for the rename; both must wait until the copy is filled.
        db.execSQL("DROP TABLE mail_message_content;");
        db.execSQL("ALTER TABLE mail_message_content_copy RENAME TO mail_message_content;");
        log.d("finish migration");

    }

    /**
     * Runs count(*) on the given table and logs the single result row. The table name is
     * concatenated into the SQL, so it must be a real table name. The cursor is closed in finally
     * even if the query or read throws.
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
