/*
 * LinearLayout whose setHighlighted only forwards to setActivated.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row layout with a highlighted state, shown through the activated state that its background
 * selector and its children read.
 */
public class HightLightedLayout extends LinearLayout {

    public HightLightedLayout(Context context) {
        super(context);
    }

    public HightLightedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HightLightedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * On a ViewGroup, setActivated is also passed to every child, so child selectors change
     * together with the row background.
     */
    public void setHighlighted(boolean highlighted) {
        setActivated(highlighted);
    }
}
