/*
 * Chains its constructors to one that applies the fontName attribute and remembers the resulting
 * typeface, so updateTypeface can put it back later.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that takes its font from the fontName attribute, like FontTextView.
 */
public class FontEditText extends AppCompatEditText {

    /**
     * Null when no fontName was given or the font failed to load. updateTypeface then falls back
     * to Typeface.DEFAULT.
     */
    private Typeface fontTypeface;

    public FontEditText(Context context) {
        this(context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        // editTextStyle as the default style keeps the themed edit-text look for the two-argument
        // path.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fontTypeface = FontTextView.applyFontAttribute(this, attrs, defStyleAttr);
    }

    /**
     * Sets the font again, e.g. after a change of the transformation method (showing or hiding a
     * password) has put the monospace or default font in its place.
     */
    public void updateTypeface() {
        setTypeface(fontTypeface != null ? fontTypeface : Typeface.DEFAULT);
    }
}
