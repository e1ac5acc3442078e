/*
 * Checks an object against a class before casting, so a wrong host fails with a ClassCastException
 * that names both the actual and the expected type. cast runs checkCast and then Class.cast, while
 * castOrNull tests with isInstance and never throws. castTo and checkedCastTo forward to cast, and
 * safeCast forwards to castOrNull.
 */
package ru.pelraro.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Casts with a message that names the expected type, mostly for hosts (activities, holders) that
 * must implement a callback interface.
 */
public class CastUtils {

    /**
     * A null object is returned as null.
     *
     * @throws ClassCastException naming both types when the object is not of the class
     */
    public static <T> T cast(@Nullable Object object, @NonNull Class<T> clazz) {
        // checkCast lets null through, and Class.cast returns null for null, so a null object
        // comes back unchanged.
        checkCast(object, clazz);
        return clazz.cast(object);
    }

    /**
     * Same behaviour as cast, including passing null through.
     */
    public static <T> T castTo(@Nullable Object object, @NonNull Class<T> clazz) {
        return cast(object, clazz);
    }

    public static <T> T checkedCastTo(@Nullable Object object, @NonNull Class<T> clazz) {
        return cast(object, clazz);
    }

    /**
     * Returns null instead of throwing when the object is null or not of the class.
     */
    @Nullable
    public static <T> T castOrNull(@Nullable Object object, @NonNull Class<T> clazz) {
        // isInstance is false for null, so a null object and one of the wrong type both give null.
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    @Nullable
    public static <T> T safeCast(@Nullable Object object, @NonNull Class<T> clazz) {
        return castOrNull(object, clazz);
    }

    /**
     * @throws ClassCastException naming both types when a non-null object is not of the class
     */
    public static void checkCast(@Nullable Object object, @NonNull Class<?> clazz) {
        if (object != null && !clazz.isInstance(object)) {
            throw new ClassCastException(object.getClass().getName() + " must implement or extend " + clazz.getName());
        }
    }
}
