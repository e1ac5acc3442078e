/*
 * Static helpers that set or clear a TouchDelegate on the view's direct parent. Both post their
 * work to the parent's message queue, so it runs after the layout pass already pending. A view
 * with no parent yet is ignored and nothing is scheduled. A later call for another child of the
 * same parent replaces the delegate set before.
 */
package ru.pelraro.uikit.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Enlarges the area of a view that reacts to touches, through a TouchDelegate on its parent. The
 * parent holds one delegate, so it serves one expanded child at a time.
 */
public class TouchAreaUtil {

    private TouchAreaUtil() {
    }

    /**
     * Expands the touch area by the same number of pixels on every side.
     */
    public static void expandTouchArea(View view, int extraPx) {
        expandTouchArea(view, extraPx, extraPx, extraPx, extraPx);
    }

    /**
     * Expands the touch area by the given number of pixels on each side, in the order top, right,
     * bottom, left. The area is computed after the next layout, when the view has its bounds, and
     * never reaches beyond the parent.
     */
    public static void expandTouchArea(final View view, final int top, final int right, final int bottom, final int left) {
        // The parent is read now, so the posted work acts on this parent even if the view moves
        // before it runs.
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                // getHitRect gives the view's bounds in the parent's coordinates, the frame
                // TouchDelegate expects.
                view.getHitRect(area);
                // The area is clamped to the parent. For example, a view at top 4 with 10 extra
                // gets top 0, not -6, and the right edge stops at the parent's width.
                area.top = Math.max(0, area.top - top);
                area.left = Math.max(0, area.left - left);
                area.right = Math.min(parent.getWidth(), area.right + right);
                area.bottom = Math.min(parent.getHeight(), area.bottom + bottom);
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }

    /**
     * Removes an expansion made by expandTouchArea, so the view takes touches in its own bounds
     * only.
     */
    public static void resetTouchArea(final View view) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                // This clears whatever delegate the parent holds, including one set for a
                // different child.
                parent.setTouchDelegate(null);
            }
        });
    }
}
