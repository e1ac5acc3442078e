/*
 * Null-safe emptiness check that is true for null or for a sequence of length zero.
 */
package ru.pelraro.util.log;

final class StringUtils {

    private StringUtils() {
    }

    static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
