/*
 * Sets formatted_html_body to an empty string in every mail_message_content row, since a null
 * where clause matches every row.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From123To124 implements Migration {
    public From123To124() {
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        final ContentValues values = new ContentValues();
        values.put("formatted_html_body", "");
        database.update("mail_message_content", values, null, null);
    }
}
