/*
 * FontTextView with two independent flags. Row highlight uses the activated state, and text
 * highlight switches between the two Fonts constants.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Font text view with a highlighted state: setHighlighted marks the row as the current one (the
 * activated state, which background and text color selectors read), setTextHighlighted switches
 * the text to the medium font.
 */
public class HighlightedTextView extends FontTextView {

    /**
     * Starts false, so a first setTextHighlighted(false) does nothing and leaves whatever font the
     * layout set.
     */
    private boolean textHighlighted;

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHighlighted(boolean highlighted) {
        setActivated(highlighted);
    }

    public void setTextHighlighted(boolean textHighlighted) {
        if (this.textHighlighted != textHighlighted) {
            this.textHighlighted = textHighlighted;
            // Loads go through TypeFaceUtil's cache, so repeated switches read each font file
            // once. The font stays unchanged if loading fails.
            applyTypeface(resolveTypeface(textHighlighted ? Fonts.FONT_ROBOTO_MEDIUM : Fonts.ROBOTO_REGULAR_TTF));
        }
    }
}
