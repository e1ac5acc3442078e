/*
 * Persists the experiment segment in the default shared preferences under one key.
 */
package ru.pelraro.logic.experiment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SharedPrefsStorage implements FiftyFiftySegmentation.Storage {

    private final SharedPreferences prefs;
    /**
     * The key is fixed, so every storage instance reads and writes the same stored segment
     * whatever experiment built it.
     */
    private static final String KEY = "is_experimental_segment";

    public SharedPrefsStorage(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean hasValue() {
        return prefs.contains(KEY);
    }

    @Override
    public boolean readValue() {
        // The false default only applies if read without a stored value; callers check hasValue
        // first.
        return prefs.getBoolean(KEY, false);
    }

    @Override
    public void writeValue(boolean value) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following hasValue in the same process already sees the value.
        prefs.edit().putBoolean(KEY, value).apply();
    }
}
