/*
 * Deletes all sessions, adds six sign and token VARCHAR columns to sessions, and sets
 * active_session to NULL on every account, so no account keeps a reference to a deleted session.
 * The finish message is logged in finally, even when a statement throws.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From29to30")
public class From29To30 implements Migration {
    private static final Log log = Log.getLog(From29To30.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            db.execSQL("DELETE FROM 'sessions';");

            String[] arr = new String[] {"ALTER TABLE 'sessions' ADD COLUMN signBounceMsg VARCHAR;",
                    "ALTER TABLE 'sessions' ADD COLUMN signMoveMsg VARCHAR;",
                    "ALTER TABLE 'sessions' ADD COLUMN signSentMsg VARCHAR;",
                    "ALTER TABLE 'sessions' ADD COLUMN tokenBounceMsg VARCHAR;",
                    "ALTER TABLE 'sessions' ADD COLUMN tokenMoveMsg VARCHAR;",
                    "ALTER TABLE 'sessions' ADD COLUMN tokenSentMsg VARCHAR;",
            };
            // The statements run one by one in array order. If one fails, the loop stops, and the
            // exception propagates after the finally block logs.
            for (String sql : arr) {
                db.execSQL(sql);
            }

            db.execSQL("UPDATE 'accounts' SET active_session = NULL;");
        } finally {
            log.i("finish migration from 29 to 30");
        }
    }
}
