/*
 * Adds a changes column to mail_message, passes each account's unread_count to CommonDataManager,
 * and then rebuilds accounts without that column. The order matters: updateUnreadCounts reads
 * unread_count, which recreateAccountsTable drops.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From50To51")
public class From50To51 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From50To51.class);

    public From50To51(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        try {
            log.i("start");
            database.execSQL("ALTER TABLE 'mail_message' ADD COLUMN 'changes' INTEGER;");
            log.v("column added");
            updateUnreadCounts(getContext(), database);
            recreateAccountsTable(database);
            log.v("end migration");
        } finally {
            log.i("finish");
        }
    }

    /**
     * Reads every accounts row ordered by _id and passes its _id and unread_count to
     * updateUnreadCount. The manager is fetched only when there is at least one row, and the
     * cursor is closed in finally.
     */
    private void updateUnreadCounts(final Context context, SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.query("accounts",
                    null, null, null, null, null, "_id");
            if (cursor.moveToFirst()) {
                final CommonDataManager commonDataManager = CommonDataManager.getInstance(getContext());
                do {
                    commonDataManager.updateUnreadCount(context, cursor.getString(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("unread_count")));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies _id, type and order_number into tempTable, where _id becomes the primary key, then
     * drops accounts and renames the copy. Two rows with the same _id make the INSERT fail.
     */
    private void recreateAccountsTable(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `tempTable` (`_id` VARCHAR , `type` VARCHAR , `order_number` INTEGER , PRIMARY KEY (`_id`) );");
        database.execSQL("INSERT INTO 'tempTable' ( _id, type, order_number ) SELECT _id, type, order_number FROM 'accounts';");
        database.execSQL("DROP TABLE accounts;");
        database.execSQL("ALTER TABLE tempTable RENAME TO accounts;");
    }
}
