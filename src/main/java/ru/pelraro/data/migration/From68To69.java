/*
 * Adds an original_body_len BIGINT column to mais_attachments, logging before and after.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From68To69")
public class From68To69 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From67To68.class);

    protected From68To69(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.v("migration From68To69 started");
        // Existing attachment rows read NULL in the new column; the finish message is logged only
        // if the ALTER returns without throwing.
        db.execSQL("ALTER TABLE mais_attachments ADD COLUMN original_body_len BIGINT;");
        log.v("migration From68To69 finished successfully");
    }
}
