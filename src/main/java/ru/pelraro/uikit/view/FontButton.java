/*
 * AppCompatButton whose constructors chain to the three-argument one, which reads fontName through
 * FontTextView.applyFontAttribute.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that takes its font from the fontName attribute, like FontTextView.
 */
public class FontButton extends AppCompatButton {

    public FontButton(Context context) {
        this(context, null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        // buttonStyle as the default style keeps the themed button look when the view is inflated
        // from XML.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontTextView.applyFontAttribute(this, attrs, defStyleAttr);
    }
}
