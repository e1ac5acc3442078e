/*
 * Small static helpers for strings: join items with commas, drop the last character, decode UTF-8
 * bytes, and test for null or empty.
 */
package ru.pelraro.utils.streams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * The items separated by ", ", as shown in messages listing several names.
     */
    @NonNull
    public static String join(@NonNull Iterable<?> items) {
        StringBuilder result = new StringBuilder();
        // Tracks whether a separator is due, so none comes before the first item; with no items
        // the result is an empty string.
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                result.append(", ");
            }
            // StringBuilder.append(Object) goes through String.valueOf, so a null item shows up as
            // "null".
            result.append(item);
            first = false;
        }
        return result.toString();
    }

    /**
     * The string without its last character; an empty string stays empty.
     */
    @NonNull
    public static String removeLastChar(@NonNull String value) {
        return value.isEmpty() ? value : value.substring(0, value.length() - 1);
    }

    /**
     * The bytes decoded as UTF-8; malformed sequences become U+FFFD.
     */
    @NonNull
    public static String bytesToString(@NonNull byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static boolean isEmpty(@Nullable CharSequence value) {
        // Both null and zero length count as empty; a string made only of spaces does not.
        return value == null || value.length() == 0;
    }
}
