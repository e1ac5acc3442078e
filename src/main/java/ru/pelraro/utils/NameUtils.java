/*
 * Joins a first name and a last name into one display string.
 */
package ru.pelraro.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Person name helpers.
 */
public class NameUtils {

    /**
     * "First Last", as the app shows names; an empty or missing part is left out, so only a first
     * name gives "First" and no parts give "".
     */
    @NonNull
    public static String getFullName(@Nullable String lastName, @Nullable String firstName) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            result.append(firstName.trim());
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(lastName.trim());
        }
        // The final trim covers a last name of only spaces: it passes isEmpty, so ("  ", "Ann")
        // first builds "Ann " and the trim returns "Ann".
        return result.toString().trim();
    }
}
