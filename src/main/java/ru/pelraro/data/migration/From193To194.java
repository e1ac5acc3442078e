/*
 * Adds a string id to mails_cloud_attachments and fills it for every row from the row's download
 * link, size and file name.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From193To194 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE `mails_cloud_attachments` ADD COLUMN `id` VARCHAR default ''");
        populateAttachmentIds(db);
    }

    /**
     * For example, link abc, size 120 and name a.txt give /public/abc:120:a.txt. If any part is
     * NULL, SQLite's || returns NULL, so id becomes NULL rather than the '' default.
     */
    private void populateAttachmentIds(SQLiteDatabase db) {
        db.execSQL("UPDATE `mails_cloud_attachments` " +
                "SET id = '/public/' || download_link || ':' || size || ':' || file_name");
    }
}
