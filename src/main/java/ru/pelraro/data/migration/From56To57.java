/*
 * Deletes the content row of every message marked as having attachments, then empties the three
 * attachment tables. Content is matched to mail_message on both _id and account, and a row is
 * deleted only when has_attach equals 1.
 */
package ru.pelraro.data.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From56To57 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT mail_message_content.id, mail_message_content.account, mail_message.has_attach  "
                    + "FROM mail_message_content"
                    + " INNER JOIN mail_message ON mail_message_content._id = mail_message._id AND mail_message_content.account = mail_message.account"
                    , null);
            if (cursor.moveToFirst()) {
                do {
                    final String messageContentId = cursor.getString(cursor.getColumnIndex("id"));
                    final boolean hasAttach = (cursor.getInt(cursor.getColumnIndex("has_attach")) == 1);
                    if (hasAttach) {
                        // Rows are deleted by content id while the join cursor over the same table
                        // is still open.
                        db.execSQL("DELETE FROM mail_message_content WHERE id=?", new String[]{messageContentId});
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Clearing runs after the loop; a null where clause makes delete remove every row.
        clearTable(db, "mais_attachments");
        clearTable(db, "mais_attachlinks");
        clearTable(db, "mails_cloud_attachments");
    }

    private void clearTable(SQLiteDatabase db, String table) {
        db.delete(table, null, null);
    }
}
