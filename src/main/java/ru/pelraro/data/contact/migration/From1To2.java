/*
 * Upgrades the contact table by adding two word columns and then filling them for every existing
 * row. Each row's email and display name are turned into filtering words by the Contact helpers
 * and written back to that row by _id. The display name is derived from the row's email, name,
 * lastname and display_name columns. Start and finish are logged even when a step throws.
 */
package ru.pelraro.data.contact.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.migration.Migration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "From1To2 Contacts DB", logLevel = Level.D)
class From1To2 implements Migration {
    private static final Log LOG = Log.getLog(From1To2.class);

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        try{
            LOG.i("start migration");

            // Both columns must exist before the backfill runs, since the update writes into them.
            String[] request = new String[]{
                    "ALTER TABLE contact ADD COLUMN email_words STRING;",
                    "ALTER TABLE contact ADD COLUMN name_words STRING;"};

            for (String query : request) {
                database.execSQL(query);
            }

            setEmailAndNameWords(database);
        } finally {
            LOG.i("finish migration");
        }
    }

    private void setEmailAndNameWords(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            // Reads all columns, ordered by _id, so each row present when the migration starts is
            // visited.
            cursor = database.query("contact", null, null, null, null, null, "_id");
            // On an empty table moveToFirst is false and nothing is written.
            if(cursor.moveToFirst()) {
                do {
                    long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    String name = Contact.getDisplayName(email, cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("lastname")), cursor.getString(cursor.getColumnIndex("display_name")));
                    updateContactFilteringWords(database, contactId,
                            Contact.getEmailWords(email), Contact.getNameWords(name));
                }while (cursor.moveToNext());
            }
        }finally {
            // The cursor is closed even when a getter or an update throws.
            if (cursor != null){
                cursor.close();
            }
        }
    }

    private void updateContactFilteringWords(SQLiteDatabase database, long contactId, String emailWords, String nameWords) {
        ContentValues values = new ContentValues();
        values.put("email_words", emailWords);
        values.put("name_words", nameWords);
        // Only the row whose _id matches the cursor's current row is changed.
        database.update("contact", values, "_id='" + contactId + "'", null);
    }
}
