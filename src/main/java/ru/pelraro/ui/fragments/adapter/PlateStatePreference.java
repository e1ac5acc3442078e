/*
 * Keeps one boolean "executed" flag per key prefix in the default shared preferences. isExecuted
 * reads false until something has been stored. apply() saves asynchronously, but later reads
 * through the same preferences object see the new value at once.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlateStatePreference {
    private final SharedPreferences preferences;
    private final String keyPrefix;

    public PlateStatePreference(Context context, String keyPrefix) {
        // The prefix is lowercased, so "Plate_A" and "plate_a" share one flag stored under
        // "plate_a_is_executed".
        this.keyPrefix = keyPrefix.toLowerCase();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void markExecuted() {
        preferences.edit()
                .putBoolean(getExecutedKey(), true)
                .apply();
    }

    public void markNotExecuted() {
        preferences.edit()
                .putBoolean(getExecutedKey(), false)
                .apply();
    }

    public boolean isExecuted() {
        return preferences.getBoolean(getExecutedKey(), false);
    }

    private String getExecutedKey() {
        return buildKey("_is_executed");
    }

    private String buildKey(String suffix) {
        return keyPrefix + suffix;
    }
}
