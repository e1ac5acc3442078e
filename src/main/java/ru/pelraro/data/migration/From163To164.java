/*
 * Adds four sync-state columns to folder, then rebuilds meta_threads without its mark_time and
 * move_time columns, moving those times onto the matching folder rows. The rebuild renames the old
 * table, creates the new one, copies the remaining columns across, copies the times into folder,
 * and only then drops the renamed table. The folder columns must exist before that step, since
 * restoreFolderTimes writes into them.
 */
package ru.pelraro.data.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From163To164 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE `folder`" +
                " ADD COLUMN `move_time` BIGINT DEFAULT 0;");
        db.execSQL("ALTER TABLE `folder`" +
                " ADD COLUMN `mark_time` BIGINT DEFAULT 0;");
        db.execSQL("ALTER TABLE `folder`" +
                " ADD COLUMN `server_last_modified` BIGINT DEFAULT 0;");
        db.execSQL("ALTER TABLE `folder`" +
                " ADD COLUMN `server_last_message_id` VARCHAR DEFAULT '';");

        rebuildMetaThreads(db);
    }

    private void rebuildMetaThreads(SQLiteDatabase db) {
        // Renaming keeps the old rows available as meta_threads_tmp while a table with the same
        // name but fewer columns is created.
        db.execSQL("ALTER TABLE `meta_threads` RENAME TO `meta_threads_tmp`;");
        db.execSQL("CREATE TABLE IF NOT EXISTS `meta_threads` (" +
                "`account` VARCHAR NOT NULL , " +
                "`category` VARCHAR NOT NULL , " +
                "`date` BIGINT NOT NULL , " +
                "`folder_id` BIGINT NOT NULL , " +
                "`folder_name` VARCHAR NOT NULL , " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`last_domains` VARCHAR NOT NULL , " +
                "`local_last_message_id` VARCHAR NOT NULL , " +
                "`messages_count` INTEGER NOT NULL , " +
                "`new_emails_count` INTEGER NOT NULL , " +
                "`priority` VARCHAR NOT NULL , " +
                "`server_last_message_id` VARCHAR NOT NULL , " +
                "`unread_count` BIGINT NOT NULL ) ");


        // The INSERT gives no column list, so the selected columns must stay in exactly the order
        // of the CREATE TABLE above; ids are copied too, so existing row ids are kept.
        db.execSQL("INSERT INTO `meta_threads` SELECT `" +
                "account`, `" +
                "category`, `" +
                "date`, `" +
                "folder_id`, `" +
                "folder_name`," +
                "`id`, `" +
                "last_domains`, `" +
                "local_last_message_id`, `" +
                "messages_count`," +
                "`new_emails_count`, `" +
                "priority`, `" +
                "server_last_message_id`, `" +
                "unread_count" +
                "` FROM `meta_threads_tmp`;");

        // Must run before the drop below, because it reads the time columns that now exist only in
        // meta_threads_tmp.
        restoreFolderTimes(db);

        db.execSQL("DROP TABLE `meta_threads_tmp`;");
    }

    /**
     * Copies each meta thread's times onto the folder row with the same _id and account. For
     * folder_id 7, account "a", mark_time 100 and move_time 200 it runs UPDATE folder SET
     * move_time = 200, mark_time = 100 WHERE _id = 7 AND account = 'a'; when several meta threads
     * share a folder, the last one read wins.
     */
    private void restoreFolderTimes(SQLiteDatabase db) {
        final Cursor folderCursor = db.rawQuery("SELECT `folder_id" +
                        "`, `mark_time`, `move_time`, `" +
                        "account` FROM `meta_threads_tmp`;",
                new String[]{});
        try {
            while (folderCursor.moveToNext()) {
                final long folderId = folderCursor.getLong(0);
                final long markTime = folderCursor.getLong(1);
                final long moveTime = folderCursor.getLong(2);
                final String accountName = folderCursor.getString(3);
                db.execSQL("UPDATE `folder` SET `move_time` = " + moveTime + ", `"
                        + "mark_time` =" + markTime +
                        " WHERE `_id` = " + folderId + " AND `account` = ?", new Object[]{accountName});
            }
        } finally {
            folderCursor.close();
        }
    }
}
