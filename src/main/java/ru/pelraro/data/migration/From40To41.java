/*
 * Sets tutorial_edit_menu_key to true in the default SharedPreferences and leaves the database
 * untouched. apply queues the write, so it may not be on disk when migrate returns.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From40To41")
public class From40To41 extends MigrationWithContext implements Migration {

	private static final Log log = Log.getLog(From40To41.class);

	public From40To41(Context context) {
        super(context);
    }

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException {
		try {
			log.v("start");
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
					.putBoolean("tutorial_edit_menu_key", true).apply();
			log.v("end");
        } finally {
            log.i("finish migration from 40 to 41");
        }
    }
}
