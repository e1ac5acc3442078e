/*
 * Adds last-modified INTEGER columns to folder and mail_thread and sets each to 1 in all existing
 * rows.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Log;

public class From72To73 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From72To73.class);

    protected From72To73(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.v("migration From72To73 started");

        // Each ALTER is followed by an UPDATE because an added column without a default is NULL in
        // existing rows; with no WHERE clause, every row gets 1, while rows inserted later stay
        // NULL unless given a value.
        db.execSQL("ALTER TABLE folder ADD COLUMN messages_last_modified INTEGER;");
        db.execSQL("UPDATE folder SET messages_last_modified = 1;");
        db.execSQL("ALTER TABLE folder ADD COLUMN threads_last_modified INTEGER;");
        db.execSQL("UPDATE folder SET threads_last_modified = 1;");
        db.execSQL("ALTER TABLE mail_thread ADD COLUMN mail_thread_last_modified INTEGER;");
        db.execSQL("UPDATE mail_thread SET mail_thread_last_modified = 1;");

        log.v("migration From72To73 finished successfully");
    }
}
