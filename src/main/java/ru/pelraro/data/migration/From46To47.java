/*
 * Rebuilds the accounts table so that only _id, type, order_number and unread_count remain,
 * dropping every other column. Rows are copied into a temporary backup, the table is dropped and
 * recreated, and it is refilled from the backup, which is dropped last.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From46To47")
public class From46To47 implements Migration {

    private static final Log log = Log.getLog(From46To47.class);

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        log.v("start");
        try {
            database.execSQL("create temporary table accounts_backup(_id, type, order_number, unread_count);");
            database.execSQL("insert into accounts_backup select _id, type, order_number, unread_count from accounts;");
            database.execSQL("drop table accounts;");
            // The columns are declared without types, so the rebuilt table has no column affinity
            // and no primary key.
            database.execSQL("create table accounts(_id, type, order_number, unread_count);");
            database.execSQL("insert into accounts select _id, type, order_number, unread_count from accounts_backup;");
            database.execSQL("drop table accounts_backup;");
        } finally {
            log.i("finish");
        }
    }
}
