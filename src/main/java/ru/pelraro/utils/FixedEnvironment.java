/*
 * Reads the external storage state through Environment and turns a thrown RuntimeException or a
 * null result into MEDIA_UNKNOWN.
 */
package ru.pelraro.utils;

import android.os.Environment;

import androidx.annotation.NonNull;

/**
 * Environment calls that can fail on some devices, wrapped so they report a state instead of
 * throwing.
 */
public class FixedEnvironment {

    /**
     * Environment.getExternalStorageState(), or MEDIA_UNKNOWN when the platform call throws (it
     * can, for example, when the storage service is unavailable).
     */
    @NonNull
    public static String getExternalStorageState() {
        try {
            String state = Environment.getExternalStorageState();
            // Null is mapped as well, so callers can compare the result with Environment constants
            // without a null check.
            return state != null ? state : Environment.MEDIA_UNKNOWN;
        } catch (RuntimeException e) {
            return Environment.MEDIA_UNKNOWN;
        }
    }
}
