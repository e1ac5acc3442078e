/*
 * Paints a drawable in a single colour: SRC_IN keeps the drawable's alpha shape and replaces every
 * pixel's colour with the given one.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

/**
 * Tints a drawable with one colour. Callers mutate a shared drawable first, since the tint is
 * kept in the drawable's state.
 */
public class Colorizer {

    private Colorizer() {
    }

    public static void colorize(Drawable drawable, @ColorInt int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
