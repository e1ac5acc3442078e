/*
 * Interpolates a Rect for an animator: each edge moves on its own from the start to the end
 * rectangle, and every call returns a new Rect.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

/**
 * Animates a rectangle: each edge moves linearly from its start to its end value.
 */
public class RectEvaluator implements TypeEvaluator<Rect> {

    @Override
    public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
        return new Rect(
                interpolate(fraction, startValue.left, endValue.left),
                interpolate(fraction, startValue.top, endValue.top),
                interpolate(fraction, startValue.right, endValue.right),
                interpolate(fraction, startValue.bottom, endValue.bottom));
    }

    private static int interpolate(float fraction, int start, int end) {
        // The product is cut toward zero: from 100 to 0 at 0.25, this gives 100 + (int) -25.0 =
        // 75.
        return start + (int) ((end - start) * fraction);
    }
}
