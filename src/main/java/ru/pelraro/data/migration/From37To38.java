package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From37To38")
public class From37To38 implements Migration {

	private static final Log log = Log.getLog(From37To38.class);

    /**
     * Add new column contains acount type and set it to DEFAULT
     * @param database sqlite database
     * @throws SQLException exception throwed when bad happens
     */
    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        try {
            log.i("start");
            database.execSQL("ALTER TABLE 'accounts' add column type VARCHAR;");
            log.v("column added");

            database.execSQL("UPDATE 'accounts' SET type = 'DEFAULT';");
            log.v("set to DEFAULT performed");
        } finally {
            log.i("finish");
        }
    }
}
