/*
 * Adds google_content_bg_color and google_stroke_color BIGINT columns to advertising_banners, each
 * with the default '0'.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From73To74")
public class From73To74 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From73To74.class);

    protected From73To74(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.d("start migration");
        // Because the ALTER carries a default, existing banner rows and later inserts that omit
        // the column both get it instead of NULL; a repeated run throws on the duplicate column.
        db.execSQL("ALTER TABLE 'advertising_banners' ADD COLUMN google_content_bg_color  BIGINT default '0' ;");
        log.v("column added");
        db.execSQL("ALTER TABLE 'advertising_banners' ADD COLUMN google_stroke_color  BIGINT default '0' ;");
        log.v("column added");
    }
}
