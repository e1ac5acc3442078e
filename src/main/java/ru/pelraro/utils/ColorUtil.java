/*
 * Turns a colour resource into the "#RRGGBB" text used in HTML markup; getColorString makes the
 * same call as getHexColor.
 */
package ru.pelraro.utils;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Colour resources as text for HTML markup.
 */
public class ColorUtil {

    /**
     * The colour as "#RRGGBB"; the alpha channel is dropped.
     */
    @NonNull
    public static String getHexColor(Context context, @ColorRes int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        // getColor gives a packed ARGB int. The mask drops alpha and %06X zero-pads the rest, so
        // 0xFF00A0FF becomes "#00A0FF".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    @NonNull
    public static String getColorString(Context context, @ColorRes int colorRes) {
        return getHexColor(context, colorRes);
    }
}
