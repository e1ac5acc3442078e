/*
 * Copies rows from mais_attachments into a newly created mails_attachments table and drops the old
 * one. This happens only when the old table exists and the new one does not, so running it on a
 * database that already has mails_attachments does nothing.
 */
package ru.pelraro.data.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From90To91 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        if (tableExists(database, "mais_attachments") && !tableExists(database, "mails_attachments")) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `mails_attachments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `account` VARCHAR , `original_body_len` BIGINT , `content_type` VARCHAR , `host` VARCHAR , `name` VARCHAR , `show_name` VARCHAR , `size` VARCHAR , `mMessageContent_id` INTEGER , `_id` VARCHAR , `show_thumbnail` SMALLINT , `times_downloaded` INTEGER , `times_requested` INTEGER , `url_name` VARCHAR , UNIQUE (`account`,`mMessageContent_id`,`_id`) ) ");

            // SELECT * copies by column position, so mais_attachments must have the same fourteen
            // columns, in the same order, as the table just created.
            database.execSQL("INSERT INTO mails_attachments SELECT * FROM mais_attachments");
            database.execSQL("DROP TABLE mais_attachments");

        }
    }


    /**
     * Counts sqlite_master rows of type "table" with the given name. A null name, a null or closed
     * database, or an empty cursor gives false. The finally block closes the cursor on every path.
     */
    private boolean tableExists(SQLiteDatabase database, String tableName) {
        if (tableName == null || database == null || !database.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            count = cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }

}
