/*
 * Adds a VARCHAR thread_id column to the notification table.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Log;

public class From71To72 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From71To72.class);

    protected From71To72(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.v("migration From71To70 started");
        // Existing notification rows get NULL; execSQL throws if the column already exists, and
        // then the finish message is not logged.
        db.execSQL("ALTER TABLE notification ADD COLUMN thread_id VARCHAR;");
        log.v("migration From71To70 finished successfully");
    }
}
