/*
 * Rewrites the push_sound shared preference in upper case and runs no SQL.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.sql.SQLException;

public class From76To77 extends MigrationWithContext implements Migration {
    protected From76To77(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {

        // When push_sound is unset, the string resource default is read and its upper-case form is
        // stored, e.g. abc becomes ABC; toUpperCase uses the default locale.
        String soundPref = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("push_sound", getContext().getString(R.string.prefs_push_sound_default));
        String newSoundValue = soundPref == null ? null : soundPref.toUpperCase();
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("push_sound", newSoundValue).apply();
    }
}
