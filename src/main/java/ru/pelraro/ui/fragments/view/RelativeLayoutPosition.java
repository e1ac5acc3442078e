/*
 * A RelativeLayout whose x and y position can be set and read as a fraction of its own width and
 * height. The setters turn the fraction into a pixel translation, and the getters divide the
 * translation back by the current size.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container of the mail list screen. Besides being a RelativeLayout it exposes its position
 * as a fraction of its own size (xFraction, yFraction), so property animators can slide it in and
 * out by whole widths without knowing its size.
 */
public class RelativeLayoutPosition extends RelativeLayout {

    public RelativeLayoutPosition(Context context) {
        super(context);
    }

    public RelativeLayoutPosition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutPosition(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getXFraction() {
        int width = getWidth();
        // Before layout the width is 0, and the float division would give NaN or infinity, so 0 is
        // returned instead.
        return width == 0 ? 0 : getTranslationX() / width;
    }

    public void setXFraction(float xFraction) {
        // Example: width 400 and xFraction -1 give translationX -400, one whole width to the left;
        // before layout the width is 0, so any fraction leaves the view where it is.
        setTranslationX(getWidth() * xFraction);
    }

    public float getYFraction() {
        int height = getHeight();
        return height == 0 ? 0 : getTranslationY() / height;
    }

    public void setYFraction(float yFraction) {
        setTranslationY(getHeight() * yFraction);
    }
}
