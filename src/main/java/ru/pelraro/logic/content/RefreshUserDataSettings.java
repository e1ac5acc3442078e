/*
 * Persists the time of the last user-data refresh in the default shared preferences, guarded by a
 * settings version marker. Whenever that marker is not 1, getRefreshDate first resets the stored
 * date to 0, and then returns Date(0).
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import java.util.Date;

import ru.pelraro.utils.Locator;

public class RefreshUserDataSettings {

    private final SharedPreferences preferences;

    public static RefreshUserDataSettings getInstance(@NonNull Context context) {
        return Locator.from(context).locate(RefreshUserDataSettings.class);
    }

    public RefreshUserDataSettings(@NonNull Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Date getRefreshDate() {
        ensureSettingsVersion();
        long unixtime = preferences.getLong("user_data_refresh_date", 0L);
        return new Date(unixtime);
    }

    private void ensureSettingsVersion() {
        // A missing marker reads as -1 and also triggers the reset. apply updates the in-memory
        // preferences at once, so the read that follows sees 0.
        if (preferences.getInt("user_data_settings_version", -1) != 1) {
            preferences.edit()
                    .putInt("user_data_settings_version", 1)
                    .putLong("user_data_refresh_date", 0L).apply();
        }
    }

    public void setRefreshDate(@NonNull Date date) {
        // Does not check the version, so a date saved before the first getRefreshDate call is
        // reset to 0 by that call.
        preferences.edit().putLong("user_data_refresh_date", date.getTime()).apply();
    }
}
