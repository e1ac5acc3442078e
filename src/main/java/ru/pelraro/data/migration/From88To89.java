/*
 * Empties the message content and attachment tables, replaces mais_attachments with a new
 * mails_attachments table, and adds download counters to the two remaining attachment link tables.
 * Because the rows are deleted first, nothing needs copying into the new table.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From88To89 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("DELETE FROM mail_message_content");
        database.execSQL("DELETE FROM mails_cloud_attachments");
        database.execSQL("DELETE FROM mais_attachlinks");
        database.execSQL("DELETE FROM mais_attachments");
        database.execSQL("DROP TABLE mais_attachments");
        database.execSQL("CREATE TABLE IF NOT EXISTS `mails_attachments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `account` VARCHAR , `original_body_len` BIGINT , `content_type` VARCHAR , `host` VARCHAR , `name` VARCHAR , `show_name` VARCHAR , `size` VARCHAR , `mMessageContent_id` INTEGER , `_id` VARCHAR , `show_thumbnail` SMALLINT , `times_downloaded` INTEGER , `times_requested` INTEGER , `url_name` VARCHAR , UNIQUE (`account`,`mMessageContent_id`,`_id`) ) ");
        addDownloadStatColumns(database, "mails_cloud_attachments", "mais_attachlinks");

    }

    /**
     * Adds times_downloaded and times_requested as INTEGER columns defaulting to 0 to each named
     * table. For example, "mails_cloud_attachments" yields "ALTER TABLE mails_cloud_attachments
     * ADD COLUMN times_downloaded INTEGER default 0;". The statement throws if the column already
     * exists.
     */
    private void addDownloadStatColumns(SQLiteDatabase database, String... tables) {
        for (String table : tables) {
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER default 0;", table, "times_downloaded"));
            database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER default 0;", table, "times_requested"));
        }
    }
}
