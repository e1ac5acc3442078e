/*
 * Adds an order_number column to accounts and numbers the existing accounts 0, 1, 2 and so on in
 * ascending _id order. The finish message is logged in finally, so it appears even when a step
 * throws.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From27To28")
public class From27To28 implements Migration {
    private static final Log log = Log.getLog(From27To28.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            log.i("start migration from 27 to 28");

            db.execSQL("ALTER TABLE 'accounts' ADD COLUMN order_number INTEGER;");

            assignAccountOrderNumbers(db);
        } finally {
            log.i("finish migration from 27 to 28");
        }
    }

    /**
     * With accounts _id 5, 9 and 12, the updates write 0, 1 and 2. On an empty table moveToFirst
     * returns false and nothing is written, leaving order_number NULL. The cursor is closed in
     * finally on every path.
     */
    private void assignAccountOrderNumbers(SQLiteDatabase db) {
        Cursor c = null;
        try {
            int nextOrderNumber = 0;

            c = db.query("accounts", null, null, null, null, null, "_id");
            if (c.moveToFirst()) {
                do {
                    final String accountId = c.getString(c.getColumnIndex("_id"));
                    setAccountOrderNumber(db, accountId, nextOrderNumber);

                    nextOrderNumber++;
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Matches on _id passed as a string argument, so only that one account row changes.
     */
    private void setAccountOrderNumber(SQLiteDatabase db, String accountId, int nextOrderNumber) {
        ContentValues cv = new ContentValues();
        cv.put("order_number", nextOrderNumber);

        db.update("accounts", cv, "_id=?", new String[] {accountId});
    }
}
