/*
 * Turns off screenshots when the PIN app protection preference is on, by writing allow_screenshots
 * = false to the default shared preferences; when protection is off or unset the preference is
 * left untouched. The database is not used, and apply() writes the change asynchronously.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

public class From159To160 extends MigrationWithContext implements Migration {

    protected From159To160(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        SharedPreferences defaultReferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean appProtectionEnabled = defaultReferences.getBoolean("app_protection_pin_enable", false);
        if (appProtectionEnabled) {
            defaultReferences
                    .edit()
                    .putBoolean("allow_screenshots", false)
                    .apply();
        }
    }
}
