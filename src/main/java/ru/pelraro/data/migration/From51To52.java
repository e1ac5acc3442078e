/*
 * Creates the mails_cloud_attachments table, which holds the content type, download link, file
 * name and size of each cloud attachment, with an autoincrement _id and a messageContent column
 * for the owning content row. The statement has no IF NOT EXISTS, so running it where the table
 * already exists throws.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From51To52")
public class From51To52 implements Migration {

    private static final Log log = Log.getLog(From51To52.class);

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        final StringBuilder sbUpdateTable = new StringBuilder("create table mails_cloud_attachments")
                .append("(")
                .append("content_type").append(" VARCHAR,")
                .append("download_link").append(" VARCHAR,")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("messageContent").append(" INTEGER,")
                .append("file_name").append(" VARCHAR,")
                .append("size").append(" BIGINT")
                .append(")");
        database.execSQL(sbUpdateTable.toString());
    }
}
