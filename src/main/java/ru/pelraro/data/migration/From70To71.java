/*
 * Adds threads_count and unread_threads_count INTEGER columns to folder, one ALTER each.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From70To71")
public class From70To71 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From70To71.class);

    protected From70To71(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.d("start migration");
        // No default is given, so existing folder rows read NULL for both counts until something
        // writes them; if this ALTER throws, the second one is not attempted.
        db.execSQL("ALTER TABLE 'folder' ADD COLUMN threads_count INTEGER");
        log.v("column added");
        db.execSQL("ALTER TABLE 'folder' ADD COLUMN unread_threads_count INTEGER");
        log.v("column added");
    }
}
