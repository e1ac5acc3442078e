/*
 * Static helpers for object arrays: concat joins two arrays, merge calls concat unchanged, and
 * contains does a linear search by equals.
 */
package ru.pelraro.utils;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Array helpers that treat a null array as empty.
 */
public class ArrayUtils {

    /**
     * A new array with the elements of first followed by those of second, of first's array type;
     * when one of them is null the other is returned as is.
     */
    @SafeVarargs
    public static <T> T[] concat(@Nullable T[] first, @Nullable T... second) {
        // When either array is null no copy is made, so the caller gets back the very array it
        // passed in.
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // Arrays.copyOf keeps first's runtime array type and pads the tail with nulls that the
        // arraycopy then overwrites; 2 and 3 elements give a 5-element array.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static <T> T[] merge(@Nullable T[] first, @Nullable T[] second) {
        return concat(first, second);
    }

    /**
     * Compares with equals; a null element matches a null entry.
     */
    public static <T> boolean contains(@Nullable T[] array, @Nullable T element) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            if (item == null ? element == null : item.equals(element)) {
                return true;
            }
        }
        return false;
    }
}
