/*
 * Stores a width-to-height ratio taken from a picture size and applies it in onMeasure.
 * setAspectRatio asks for a new layout only when the ratio changes, while updateAspectRatio only
 * stores it, for callers that lay out anyway. The ratio sets only the width, and only when the
 * height is exact and the width is not. In every other case the frame measures like a plain
 * FrameLayout.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Frame of a file picker thumbnail that keeps the proportions of the picture it holds: when its
 * width is not fixed by the layout, it takes the width its height and the aspect ratio give.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Width divided by height; 0 while the proportions are unknown.
     */
    private float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the proportions of a picture of the given size; null or an empty size makes them
     * unknown.
     */
    public void setAspectRatio(@Nullable Point dimensions) {
        if (updateAspectRatio(dimensions)) {
            requestLayout();
        }
    }

    /**
     * Takes the proportions of a picture of the given size without laying the view out again.
     *
     * @return whether the proportions changed
     */
    public boolean updateAspectRatio(@Nullable Point dimensions) {
        float ratio = toRatio(dimensions);
        // Setting the same size again changes nothing and causes no new layout; going from unknown
        // to unknown, 0 and 0, also returns false.
        if (Float.compare(ratio, aspectRatio) == 0) {
            return false;
        }
        aspectRatio = ratio;
        return true;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    private static float toRatio(@Nullable Point dimensions) {
        // A side of zero or less gives 0, the unknown value, which turns the ratio logic in
        // onMeasure off.
        if (dimensions == null || dimensions.x <= 0 || dimensions.y <= 0) {
            return 0f;
        }
        return (float) dimensions.x / dimensions.y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (aspectRatio > 0f && widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Height 200 px with ratio 1.5, from a 300×200 picture, gives a width of 300.
            int width = Math.round(height * aspectRatio);
            if (widthMode == MeasureSpec.AT_MOST) {
                // Under AT_MOST the width is capped by the space offered: with 250 offered, the
                // example gets 250, so the frame may end up narrower than the ratio.
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
            // EXACTLY so FrameLayout takes the computed width instead of sizing to its children.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
