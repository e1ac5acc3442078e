/*
 * Changes the attachment prefetch setting from WIFI to NEVER; any other stored value, and a
 * missing key, are left as they are.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From52To53")
public class From52To53 extends MigrationWithContext implements Migration {

    private static final Log log = Log.getLog(From52To53.class);

    public From52To53(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // A missing key reads as "NEVER". A stored string that names no PrefetchAttach constant
        // makes valueOf throw IllegalArgumentException, which ends the migration.
        final BaseSettingsActivity.PrefetchAttach prefsPrefetchAttachValue = BaseSettingsActivity.PrefetchAttach.valueOf(
                preferences.getString("prefs_key_prefetch_attach", "NEVER"));

        if (prefsPrefetchAttachValue == BaseSettingsActivity.PrefetchAttach.WIFI) {
            preferences.edit().putString("prefs_key_prefetch_attach", "NEVER").apply();
        }
    }
}
