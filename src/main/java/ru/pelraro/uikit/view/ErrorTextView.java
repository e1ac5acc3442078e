/*
 * Adds setError on top of FontTextView, mapping the error flag onto View.setActivated. Font
 * handling comes unchanged from the parent constructors.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Font text view with an error state. The error is shown through the activated state, which the
 * text color selectors of its layouts read, so the text itself stays unchanged.
 */
public class ErrorTextView extends FontTextView {

    public ErrorTextView(Context context) {
        super(context);
    }

    public ErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Activated is part of the drawable state, so passing false restores the normal selector
     * colors while the text and font stay as they were.
     */
    public void setError(boolean error) {
        setActivated(error);
    }
}
