/*
 * Removes one scheme entry from the default shared preferences of the application context and
 * leaves the database untouched. The finally block logs completion even if the removal throws.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From49To50")
public class From49To50 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From49To50.class);

    /**
     * The constructor is protected, so only code in this package or a subclass can build this
     * migration.
     */
    protected From49To50(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
            preferences.edit().remove("ru.pelraro.preference_scheme_new_mail_api").apply();
            log.v("new_mail_api");
        } finally {
            log.i("finish migration");
        }
    }
}
