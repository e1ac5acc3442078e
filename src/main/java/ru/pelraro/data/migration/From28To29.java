/*
 * Deletes every row of mail_message_content and leaves its schema unchanged; no other table is
 * touched.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From28To29")
public class From28To29 implements Migration {
    private static final Log log = Log.getLog(From28To29.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("DELETE FROM 'mail_message_content';");
    }
}
