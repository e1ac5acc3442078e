/*
 * A static-only helper with a private constructor. setText resolves the resource to a String
 * through the view's context before setting it.
 */
package ru.pelraro.config.translations;

import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * Sets a string resource on a view through its context, so a string replaced by the translations
 * is shown, where TextView.setText(int) would read the packaged resource.
 */
public class TextSetterCompat {

    private TextSetterCompat() {
    }

    public static void setText(TextView textView, @StringRes int textRes) {
        textView.setText(textView.getContext().getString(textRes));
    }
}
