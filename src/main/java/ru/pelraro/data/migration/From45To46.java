/*
 * Removes two scheme entries from the default shared preferences and leaves the database
 * untouched.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From45To46")
public class From45To46 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From45To46.class);

    public From45To46(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        log.v("start");
        try {
            // Each removal uses its own editor and asynchronous apply, and removing an absent key
            // changes nothing. The finally block logs finish whatever happens.
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit().remove("ru.pelraro.preference_scheme_push").apply();
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit().remove("ru.pelraro.preference_scheme_avatar").apply();
        } finally {
            log.v("finish");
        }
    }
}
