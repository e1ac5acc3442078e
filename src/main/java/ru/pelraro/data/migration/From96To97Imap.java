/*
 * Rebuilds the folder and mail_message_content tables under new layouts while keeping their rows,
 * then adds transport_type, disposition and cid columns and fills them for existing rows.
 * recreateTable does the rebuilding: it renames the old table, creates the new one, copies the
 * listed columns across and drops the renamed copy. Each column is added with addColumn and then
 * filled with updateColumnValue, in that order, because an UPDATE on a column that does not exist
 * yet fails.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From96To97Imap implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        // The folder copy list omits full_name, so that new column is NULL in every copied row.
        // index is backquoted because it is an SQL keyword.
        recreateTable(database, "folder",
                "CREATE TABLE IF NOT EXISTS `folder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `index` INTEGER, `access_type` INTEGER, `account` VARCHAR, `_id` BIGINT, `has_sub_folders` SMALLINT, `last_message_id` VARCHAR, `msg_count` INTEGER, `messages_last_modified` BIGINT, `name` VARCHAR, `full_name` VARCHAR, `order_n` INTEGER, `parent_id` BIGINT, `threads_count` INTEGER, `threads_last_modified` BIGINT, `unread_count` INTEGER, `unread_threads_count` INTEGER, UNIQUE (`account`,`_id`) );",
                "name, account, parent_id, _id, `index`, has_sub_folders, msg_count, id, order_n, access_type, unread_count, last_message_id, threads_count, unread_threads_count, messages_last_modified, threads_last_modified");

        recreateTable(database, "mail_message_content",
                "CREATE TABLE IF NOT EXISTS `mail_message_content` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `account` VARCHAR , `attachlinks_duedate` VARCHAR , `attachlinks_group_id` VARCHAR , `copy` VARCHAR , `from` VARCHAR , `from_full` VARCHAR , `is_flagged` SMALLINT , `is_forwarded` SMALLINT , `is_replied` SMALLINT , `is_unreaded` SMALLINT , `let_body_html` VARCHAR , `let_body_plain` VARCHAR , `_id` VARCHAR , `date_full` BIGINT , `next_id` VARCHAR , `prev_id` VARCHAR , `reply_all_cc` VARCHAR , `reply_all_to` VARCHAR , `reply_to` VARCHAR , `subject` VARCHAR , `to` VARCHAR , `has_inline` BOOLEAN , `formatted_html_body` VARCHAR , UNIQUE (`account`,`_id`) ) ",
                "`id`, `account`, `attachlinks_duedate`, `attachlinks_group_id`, `copy`, `from`, `from_full`, `is_flagged`, `is_forwarded`, `is_replied`, `is_unreaded`, `let_body_html`, `let_body_plain`, `_id`, `date_full`, `next_id`, `prev_id`, `reply_all_cc`, `reply_all_to`, `reply_to`, `subject`, `to`, `has_inline`, `formatted_html_body`");

        // Existing accounts get transport_type set to HTTP; rows inserted later get NULL unless
        // the code inserting them sets it.
        addColumn(database, "accounts", "transport_type", "VARCHAR");
        updateColumnValue(database, "accounts", "transport_type", "\"HTTP\"");

        addColumn(database, "mails_attachments", "disposition", "VARCHAR");
        updateColumnValue(database, "mails_attachments", "disposition", "\"ATTACHMENT\"");

        addColumn(database, "mails_attachments", "cid", "VARCHAR");
        updateColumnValue(database, "mails_attachments", "cid", "\"\"");
    }

    /**
     * Puts value into the statement as raw SQL text and updates every row, so callers pass it
     * already quoted, as in "\"HTTP\"".
     */
    private void updateColumnValue(SQLiteDatabase db, String tableName, String columnName, String value) {
        db.execSQL(String.format("UPDATE %s SET %s=%s", tableName, columnName, value));
    }

    private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        db.execSQL(String.format("ALTER TABLE %s ADD COLUMN `%s` %s;", tableName, columnName, columnType));
    }

    /**
     * The column list goes into both the INSERT and the SELECT, so every name in it must exist in
     * the old and the new table. For "folder", the first step runs "ALTER TABLE folder RENAME TO
     * folder_old;".
     */
    private void recreateTable(SQLiteDatabase db, String tableName, String newTableScheme, String columnsToCopyToNewTable) throws SQLException {
        // step 1. rename old table to <table>_old
        db.execSQL(String.format("ALTER TABLE %1$s RENAME TO %1$s_old;", tableName));
        // step 2. create new table
        db.execSQL(newTableScheme);
        // step 3. copy all information from old table to new
        db.execSQL(String.format("INSERT INTO %1$s (%2$s) SELECT %2$s FROM %1$s_old;", tableName, columnsToCopyToNewTable));
        // step 4. drop old table
        db.execSQL(String.format("DROP TABLE %s_old;", tableName));
    }
}
