/*
 * Moves the app rater counters and flags from the private "apprater" preferences file into the
 * app's default shared preferences. The database handle is not used; only the context from
 * MigrationWithContext is needed.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

/**
 * Copies the app rater preferences into the default shared preferences.
 */
public class From86To87 extends MigrationWithContext implements Migration {

    protected From86To87(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        SharedPreferences oldSharedPrefs = getContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Values absent from the old file are written as 0 or false, so every key exists in the
        // default preferences afterwards. apply commits asynchronously, and nothing here clears
        // the old file.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putLong("launch_count", oldSharedPrefs.getLong("launch_count", 0))
                .putLong("platform_independent_date_firstlaunch", oldSharedPrefs.getLong("platform_independent_date_firstlaunch", 0))
                .putBoolean("saw_rate_dialog", oldSharedPrefs.getBoolean("saw_rate_dialog", false))
                .putBoolean("show_dialog_after_update", oldSharedPrefs.getBoolean("show_dialog_after_update", false))
                .putBoolean("manual_launch ", oldSharedPrefs.getBoolean("manual_launch ", false))
                .apply();
    }
}
