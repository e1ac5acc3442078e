/*
 * Migrates push notification preferences in the default SharedPreferences and leaves the database
 * untouched. The all-time flag becomes a negated push_dont_disturb key. The two border values are
 * swapped, and the disturb mode is set to SILENT.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

public class From82To83 extends MigrationWithContext implements Migration {

    /**
     * Fallbacks for absent border keys, so a device without them ends with 5632 in
     * push_border_from and 2304 in push_border_to.
     */
    private long defaultBorderFrom = 2304;
    private long defaultBorderTo = 5632;

    protected From82To83(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        migrateDontDisturb(preferences);
        swapBorders(preferences);
    }

    private void migrateDontDisturb(SharedPreferences preferences) {
        boolean dontDisturbAlways = preferences.getBoolean("push_border_all_time", false);
        // A missing old key reads as false, so push_dont_disturb is written as true, and the old
        // key is removed in the same apply.
        preferences.edit().putBoolean("push_dont_disturb", !dontDisturbAlways).remove("push_border_all_time").apply();
    }

    private void swapBorders(SharedPreferences preferences) {
        long borderFrom = preferences.getLong("push_border_from", defaultBorderFrom);
        long borderTo = preferences.getLong("push_border_to", defaultBorderTo);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("prefs_key_push_disturb_mode", "SILENT");
        // The mode string and both swapped longs go through one editor and are saved by a single
        // asynchronous apply.
        edit.putLong("push_border_from", borderTo).putLong("push_border_to", borderFrom).apply();
    }

}
