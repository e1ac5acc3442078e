/*
 * Adds an order_index SMALLINT column to filters_table; existing filters get NULL there.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From44To45")
public class From44To45 implements Migration {

    private static final Log log = Log.getLog(From44To45.class);

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        try {
            log.i("start migration");
            database.execSQL("ALTER TABLE 'filters_table' add column order_index SMALLINT;");
            log.v("column added");
        } finally {
            log.i("finish migration");
        }
    }
}
