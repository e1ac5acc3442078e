/*
 * Adds amp_body to mail_message_content; it is NULL for every existing message.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From188To189 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE mail_message_content ADD COLUMN amp_body VARCHAR DEFAULT NULL");
    }

}
