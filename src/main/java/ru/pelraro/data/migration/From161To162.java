/*
 * Adds a transaction_category text column to send_message_persist_parameters; existing rows
 * receive the default 'NO_CATEGORIES' rather than NULL.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From161To162 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL(
                "ALTER TABLE send_message_persist_parameters" +
                        " ADD COLUMN transaction_category VARCHAR default 'NO_CATEGORIES';");
    }
}
