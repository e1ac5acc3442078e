/*
 * Adds four VARCHAR columns to mail_message: snippet_index, from_full_index, to_full_index and
 * theme_index. Each needs its own ALTER, since SQLite's ALTER TABLE adds one column per statement.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From65To66 migration")
public class From65To66 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From65To66.class);

    protected From65To66(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.i("start migration");
        // New columns are NULL in existing rows and nothing here fills them; if a later ALTER
        // throws, the columns added before it stay.
        db.execSQL("ALTER TABLE 'mail_message' add column snippet_index VARCHAR;");
        log.v("column added");
        db.execSQL("ALTER TABLE 'mail_message' add column from_full_index VARCHAR;");
        log.v("column added");
        db.execSQL("ALTER TABLE 'mail_message' add column to_full_index VARCHAR;");
        log.v("column added");
        db.execSQL("ALTER TABLE 'mail_message' add column theme_index VARCHAR;");
        log.v("column added");
    }

}
