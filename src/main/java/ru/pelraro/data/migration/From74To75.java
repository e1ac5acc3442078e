/*
 * Adds is_reply and is_forward flags to mail_thread_representation, each BOOLEAN with default 0,
 * logging each SQL text before executing it.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From74To75 migration")
public class From74To75 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From74To75.class);

    protected From74To75(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.d("start migration");
        // SQLite has no separate boolean storage class, so the column holds numbers; the default 0
        // makes existing rows read as false rather than NULL.
        String sql = "ALTER TABLE mail_thread_representation add column is_reply BOOLEAN default 0;";
        log.d("sql : " + sql);
        db.execSQL(sql);
        sql = "ALTER TABLE mail_thread_representation add column is_forward BOOLEAN default 0;";
        log.d("sql : " + sql);
        db.execSQL(sql);
        log.d("columns added");
    }
}
