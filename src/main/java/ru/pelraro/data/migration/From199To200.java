/*
 * Creates the alias table of account and alias pairs, both NOT NULL, with verbose log lines before
 * and after. The table has no uniqueness constraint, so the same pair may be stored more than
 * once.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(
    logTag = "From199To200",
    logLevel = Level.D
)
public class From199To200 implements Migration {

    private static final Log log = Log.getLog(From199To200.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        log.v("start");
        db.execSQL("CREATE TABLE IF NOT EXISTS `alias` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `account` VARCHAR NOT NULL, `alias` VARCHAR NOT NULL)");
        log.v("success end");
    }
}
