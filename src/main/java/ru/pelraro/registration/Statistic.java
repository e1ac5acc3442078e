/*
 * Static helpers that store two marks in the given SharedPreferences under fixed keys and read
 * them back, as false and 0 when they were never written.
 */
package ru.pelraro.registration;

import android.content.SharedPreferences;

/**
 * Marks kept in preferences until the welcome screen reports them once: whether an account was
 * just registered, and how the user entered (0 when nothing is pending).
 */
public class Statistic {

    private static final String PREF_KEY_REGISTRATION_FLAG = "statistic_registration_flag";
    private static final String PREF_KEY_ENTER_TYPE = "statistic_enter_type";

    private Statistic() {
    }

    public static void setRegistrationFlag(SharedPreferences prefs, boolean registered) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // get right after a set already sees the new value.
        prefs.edit().putBoolean(PREF_KEY_REGISTRATION_FLAG, registered).apply();
    }

    public static boolean getRegistrationFlag(SharedPreferences prefs) {
        return prefs.getBoolean(PREF_KEY_REGISTRATION_FLAG, false);
    }

    public static void setEnterType(SharedPreferences prefs, int enterType) {
        prefs.edit().putInt(PREF_KEY_ENTER_TYPE, enterType).apply();
    }

    public static int getEnterType(SharedPreferences prefs) {
        return prefs.getInt(PREF_KEY_ENTER_TYPE, 0);
    }
}
