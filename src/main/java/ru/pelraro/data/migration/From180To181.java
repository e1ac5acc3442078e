/*
 * Moves pending folder changes into the sync queue. It adds status_undo to pending_sync_actions,
 * creates tables for pending folder mark and move changes, and rebuilds folder without its
 * mark_time and move_time columns. Before the old copy is dropped, each folder with a positive
 * mark or move time gets a row in the matching change table and is_synced set to false, and each
 * change row is then queued in pending_sync_actions. The change tables must exist before
 * recreateFolderTable fills them, and folder_tmp must stay until insertFolderSyncInfo has read it.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From180To181 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // Actions already in the queue read status_undo 0 through the column default.
        db.execSQL("ALTER TABLE `pending_sync_actions` ADD COLUMN `status_undo` SMALLINT DEFAULT 0;");
        db.execSQL("CREATE TABLE IF NOT EXISTS `change_folder_mark_sync_info` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", `login` VARCHAR " +
                ", `folder_id` INTEGER " +
                ", `mark_operation` VARCHAR " +
                ", `mark_time` INTEGER " +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS `change_folder_move_sync_info` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", `login` VARCHAR " +
                ", `folder_id` INTEGER " +
                ", `folder_destination_id` INTEGER " +
                ", `move_time` INTEGER " +
                ");");
        recreateFolderTable(db);
    }

    /**
     * Rebuilds folder by renaming it, creating a new table and copying the rows back. The copy
     * names the 21 kept columns explicitly so they map by position onto the new table, which
     * leaves mark_time and move_time behind in folder_tmp.
     */
    private void recreateFolderTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE `folder` RENAME TO `folder_tmp`;");
        db.execSQL("CREATE TABLE IF NOT EXISTS `folder` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", `index` INTEGER " +
                ", `access_type` INTEGER " +
                ", `account` VARCHAR " +
                ", `full_name` VARCHAR " +
                ", `_id` BIGINT " +
                ", `metathread` SMALLINT " +
                ", `has_sub_folders` SMALLINT " +
                ", `system` SMALLINT " +
                ", `last_message_id` VARCHAR " +
                ", `msg_count` INTEGER " +
                ", `messages_last_modified` BIGINT " +
                ", `name` VARCHAR " +
                ", `order_n` INTEGER " +
                ", `parent_id` BIGINT " +
                ", `server_last_message_id` VARCHAR " +
                ", `server_last_modified` BIGINT " +
                ", `threads_count` INTEGER " +
                ", `threads_last_modified` BIGINT " +
                ", `unread_count` INTEGER " +
                ", `unread_threads_count` INTEGER " +
                ", UNIQUE (`account`,`_id`)" +
                "); ");

        // The UNIQUE (account, _id) constraint makes this INSERT fail if folder_tmp holds two rows
        // that share both values.
        db.execSQL("INSERT INTO `folder` SELECT `id`, `index`, `access_type`," +
                "`account`, `full_name`, `_id`, `metathread`, `has_sub_folders`, `system`, `last_message_id`, `msg_count`," +
                " `messages_last_modified`, `name`, `order_n`, `parent_id`, `server_last_message_id`, `server_last_modified`," +
                " `threads_count`, `threads_last_modified`, `unread_count`, `unread_threads_count` FROM `folder_tmp`;");

        // The column is added after the copy, so every copied folder starts with is_synced 1 from
        // the default, and insertFolderSyncInfo clears it only for folders with pending changes.
        db.execSQL("ALTER TABLE `folder` ADD COLUMN `is_synced` SMALLINT DEFAULT 1;");

        // This step reads folder_tmp, so it must run before the DROP at the end. The two enqueue
        // steps read the change tables it fills, so they must come after it.
        insertFolderSyncInfo(db);

        enqueueMarkActions(db);

        enqueueMoveActions(db);

        db.execSQL("DROP TABLE `folder_tmp`;");
    }

    /**
     * A selected folder may yield a mark row, a move row, or both. The query keeps rows with any
     * non-zero time, but only times above zero produce entries, so a negative time is selected yet
     * leaves the folder marked as synced. For example, mark_time 1500 with move_time 0 gives one
     * mark row with operation UNSET_UNREAD, and that folder's is_synced is set to false.
     */
    private void insertFolderSyncInfo(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT `_id`, `mark_time`, `move_time`, `account` FROM `folder_tmp` WHERE `mark_time` != 0 OR `move_time` != 0;", new String[] {})) {
            while (cursor.moveToNext()) {
                long folderId = cursor.getLong(0);
                long markTime = cursor.getLong(1);
                long moveTime = cursor.getLong(2);
                String account = cursor.getString(3);

                boolean isNotSynced = false;
                ContentValues contentValue = new ContentValues();
                contentValue.put("is_synced", false);

                if (markTime > 0) {
                    isNotSynced = true;
                    ContentValues cv = new ContentValues();
                    cv.put("login", account);
                    cv.put("mark_time", markTime);
                    cv.put("mark_operation", "UNSET_UNREAD");
                    cv.put("folder_id", folderId);
                    db.insert("change_folder_mark_sync_info", null, cv);
                }

                if (moveTime > 0) {
                    isNotSynced = true;
                    ContentValues cv = new ContentValues();
                    cv.put("login", account);
                    cv.put("move_time", moveTime);
                    // Every move row gets the same fixed destination id, 500002.
                    cv.put("folder_destination_id", 500002);
                    cv.put("folder_id", folderId);
                    db.insert("change_folder_move_sync_info", null, cv);
                }

                // The update keys on both account and _id, so only this account's folder is marked
                // unsynced.
                if (isNotSynced) {
                    db.update("folder", contentValue, "`_id`=? AND `account`=?",
                            new String[] {String.valueOf(folderId), account});
                }
            }
        }
    }

    /**
     * Queues one CHANGE_MAIL_FOLDER_MARK action for every row now in change_folder_mark_sync_info.
     * It points action_id at that row's id, copies its login and stores status_undo as 0.
     */
    private void enqueueMarkActions(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT `id`, `login` FROM `change_folder_mark_sync_info`;", new String[] {})) {
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("action_type", "CHANGE_MAIL_FOLDER_MARK");
                cv.put("action_id", cursor.getLong(0));
                cv.put("login", cursor.getString(1));
                cv.put("status_undo", "0");
                db.insert("pending_sync_actions", null, cv);
            }
        }
    }

    /**
     * Works the same way as enqueueMarkActions, but for move rows, using action type
     * CHANGE_MAIL_FOLDER_MOVE.
     */
    private void enqueueMoveActions(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT `id`, `login` FROM `change_folder_move_sync_info`;", new String[] {})) {
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("action_id", cursor.getLong(0));
                cv.put("action_type", "CHANGE_MAIL_FOLDER_MOVE");
                cv.put("login", cursor.getString(1));
                cv.put("status_undo", "0");
                db.insert("pending_sync_actions", null, cv);
            }
        }
    }
}
