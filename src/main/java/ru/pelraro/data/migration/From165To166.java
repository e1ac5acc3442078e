/*
 * Adds a create_date column to send_message_persist_parameters and fills every existing row with a
 * single timestamp derived from the current time.
 */
package ru.pelraro.data.migration;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

public class From165To166 implements Migration {


    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL(
                "ALTER TABLE `send_message_persist_parameters` ADD COLUMN `create_date` BIGINT DEFAULT 0;");
        final long now = System.currentTimeMillis();
        // Existing rows get the current time, or a date 20 days back when the check reports an empty table
        final long needToGetDate = isPersistParametersEmpty(db) ? now - TimeUnit.DAYS.toMillis(20L) : now;
        // The UPDATE has no WHERE clause, so all rows share the same create_date, and with no rows
        // it changes nothing; the 20-day offset is 1,728,000,000 ms.
        db.execSQL("UPDATE `send_message_persist_parameters` SET `" +
                "create_date` = " + needToGetDate+";");

    }

    /**
     * Counts rows first; only when the count is positive does it read one row with LIMIT 1,
     * returning true if that read finds nothing. A count of zero or any exception returns false,
     * so the caller then uses the current time.
     */
    private boolean isPersistParametersEmpty(SQLiteDatabase db){
        try {
                long count = DatabaseUtils.queryNumEntries(db, "send_message_persist_parameters");
                boolean emptyTable = false;
                if (count > 0) {
                    final Cursor cursor = db.rawQuery("SELECT * FROM `send_message_persist_parameters` LIMIT 1;", new String[0]);
                    try {
                        if (cursor.getCount() != 0 &&  cursor.moveToFirst()) {
                            emptyTable = false;
                        } else {
                            emptyTable = true;
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return  emptyTable;
            }catch (Exception e){
                return false;
        }

    }
}
