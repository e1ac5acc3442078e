/*
 * Adds a VARCHAR column to mail_message_content; through its default, existing rows read an empty
 * string.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From183To184 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE mail_message_content ADD COLUMN meta_mailru_bill VARCHAR default ''");
    }
}
