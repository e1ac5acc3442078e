/*
 * Stores an int offset and turns it into a vertical translation of every child. The translation is
 * set again on each offset change and on each added child.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list header area whose content scrolls at half the speed of the list: given how far the list
 * is scrolled, it moves its children back down by half of it, so they lag behind the header.
 */
public class VerticalParallaxHeaderView extends FrameLayout {

    private static final float PARALLAX_FACTOR = 0.5f;

    private int parallaxOffset;

    public VerticalParallaxHeaderView(Context context) {
        this(context, null);
    }

    public VerticalParallaxHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalParallaxHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParallaxOffset(int offset) {
        parallaxOffset = offset;
        applyOffset();
    }

    public int getParallaxOffset() {
        return parallaxOffset;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A new child takes the current translation at once, without waiting for the next
        // setParallaxOffset.
        applyOffset();
    }

    private void applyOffset() {
        // An offset of 200 gives every child a translation of 100 px; a negative offset moves them
        // up by half as much. Translation shifts only drawing and touch, not measured or laid-out
        // sizes.
        float translation = parallaxOffset * PARALLAX_FACTOR;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(translation);
        }
    }
}
