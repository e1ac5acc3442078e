/*
 * Adds a has_content flag to mail_message, sets it from whether content is set, and then empties
 * content in every row. The order matters: clearing content before the two updates would mark
 * every row 'FALSE'.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "32To33 migration", logLevel = Level.V)
public class From32To33 implements Migration {

    private static final Log log = Log.getLog(From32To33.class);

    /**
     * Adds the has_content column, fills it and clears the stored message content.
     * @param database sqlite database
     * @throws SQLException exception throwed when bad happens
     */
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        // There is no catch, so a failing statement skips the rest and propagates; finally only
        // logs.
        try {
            log.i("start migration");
            database.execSQL("ALTER TABLE 'mail_message' add column has_content BOOLEAN;");
            log.v("column added");

            database.execSQL("UPDATE 'mail_message' SET has_content = 'TRUE' WHERE content IS NOT NULL;");
            log.v("set to true performed");

            database.execSQL("UPDATE 'mail_message' SET has_content = 'FALSE' WHERE content IS NULL;");
            log.v("set to false performed");

            database.execSQL("UPDATE 'mail_message' SET content = NULL;");
            log.v("clear content completed");
        } finally {
            log.i("finish migration");
        }
    }
}
