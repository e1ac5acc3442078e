/*
 * Adds two nullable VARCHAR columns, webview_width_port and webview_width_land, to
 * mail_message_content; existing rows read NULL in both.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From57To58 implements Migration {

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE 'mail_message_content' ADD COLUMN 'webview_width_port' VARCHAR;");
        database.execSQL("ALTER TABLE 'mail_message_content' ADD COLUMN 'webview_width_land' VARCHAR;");
    }
}
