/*
 * Seeds two preference values from existing ones. The run count after update is copied to an
 * "_imm" key, and the threads plate times-shown counter starts at 1 if the plate was showing, else
 * 0.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

public class From89To90 extends MigrationWithContext implements Migration {

    protected From89To90(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int runsCountAfterUpdate = prefs.getInt("runs_count_after_update", 0);
        prefs.edit().putInt("runs_count_after_update_imm", runsCountAfterUpdate).apply();

        boolean firstSecretTest = prefs.getBoolean("threads_plate_is_showing", false);
        // Maps the old boolean to a count: true becomes 1, while false or a missing key becomes 0.
        int firstSecretTestDefaultAmount = firstSecretTest ? 1 : 0;
        prefs.edit().putInt("threads_plate_secret_prefs_key_times_shown", firstSecretTestDefaultAmount).apply();
    }
}
