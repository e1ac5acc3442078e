/*
 * Walks the view tree from the given view down through the children under the touch point, depth
 * first and topmost child first. It answers true as soon as any view on that path can scroll
 * against the drag.
 */
package ru.pelraro.ui.fragments.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tells whether a horizontal drag at a point would scroll some view under that point (a pager, a
 * horizontal list), so a parent can leave such a drag to it.
 */
public class UnderlyingScrollabilityDetector {

    /**
     * checkSelf also asks the given view itself; dx is the drag distance (positive to the right),
     * x and y the point in the view's coordinates. Children are asked from the top one down.
     */
    public boolean isScrollableAt(View view, boolean checkSelf, int dx, int x, int y) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            final int scrollX = view.getScrollX();
            final int scrollY = view.getScrollY();
            // The last child comes first, since children added later are drawn above earlier ones.
            // Invisible and gone children are skipped.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                // The point is moved into the child's coordinates by adding the parent's scroll
                // and subtracting the child's left and top. For example, x 100, scrollX 20 and
                // child left 50 give child x 70.
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && isScrollableAt(child, true, dx, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // Dragging to the right scrolls content towards its start.
        return checkSelf && view.canScrollHorizontally(-dx);
    }
}
