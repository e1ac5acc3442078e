/*
 * Adds a to_full column to mail_message, then deletes every message whose mFolder equals either of
 * two fixed ids. Other rows keep their data and get NULL in the new column. A failing statement
 * skips the rest and propagates, because finally only logs.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "From33To34", logLevel = Level.V)
public class From33To34 implements Migration {

    private static final Log log = Log.getLog(From33To34.class);

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        try {
            log.i("start migration");
            database.execSQL("ALTER TABLE 'mail_message' ADD COLUMN to_full VARCHAR;");

            log.v("column added");

            database.execSQL("DELETE FROM 'mail_message' WHERE mFolder = 500000;");

            log.v("sent cleared");

            database.execSQL("DELETE FROM 'mail_message' WHERE mFolder = 500001;");

            log.v("draft cleared");
        } finally {
            log.i("finish migration");
        }
    }
}
