/*
 * Adds a close_timestamp column to advertising_banners, then sets allowed_folders to the text ALL
 * in every advertising_settings row, logging the finish whether or not a step throws.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From63To64")
public class From63To64 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From63To64.class);

    protected From63To64(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // The finally block only logs; an exception still propagates, and if the ALTER throws, the
        // UPDATE is never reached.
        try {
            addCloseTimestampColumn(db);
            updateAllowedFolders(db);
        } finally {
            log.i("finish migration");
        }
    }

    private void addCloseTimestampColumn(SQLiteDatabase db) throws SQLException {
        log.i("start migration : alter table");
        // SQLite rejects ADD COLUMN for a column that already exists, so a second run throws here.
        db.execSQL("ALTER TABLE 'advertising_banners' add column close_timestamp BIGINT;");
        log.v("column close_timestamp into table 'advertising_banners' successfully added");
    }

    private void updateAllowedFolders(SQLiteDatabase db) throws SQLException {
        log.i("start migration : change value");
        // There is no WHERE clause, so each row's previous value is overwritten.
        db.execSQL("UPDATE 'advertising_settings' SET 'allowed_folders' = 'ALL';");
        log.v("column value into table 'advertising_settings' successfully changed");
    }

}
