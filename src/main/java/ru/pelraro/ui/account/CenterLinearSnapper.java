/*
 * Snaps a RecyclerView so that the child nearest the middle of the list area settles at that
 * middle. findSnapView picks the child whose horizontal center is closest to the container center.
 * calculateDistanceToFinalSnap returns how far to scroll to bring a chosen child there.
 * findTargetSnapPosition turns fling velocity into a number of items to skip from the currently
 * centered item. Two OrientationHelper objects are cached and rebuilt when the LayoutManager they
 * wrap changes, and child centers are always taken from each child's left edge and width.
 */
package ru.pelraro.ui.account;

import android.graphics.PointF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class CenterLinearSnapper extends SnapHelper {

    /**
     * Cached helpers, created lazily by getVerticalHelper and getHorizontalHelper; each stays null
     * until its axis is first needed.
     */
    @Nullable
    private OrientationHelper mVerticalHelper;
    @Nullable
    private OrientationHelper mHorizontalHelper;

    public CenterLinearSnapper() {
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View targetView) {
        // Index 0 holds the horizontal distance and index 1 the vertical one; an axis the
        // LayoutManager cannot scroll gets 0, so the snap scroll moves only along scrollable axes.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView,
                    getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView,
                    getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * Returns an adapter position to fling to, or NO_POSITION so the base SnapHelper falls back to
     * snapping onto findSnapView's child. It needs a LayoutManager that provides scroll vectors,
     * at least one item, and a centered child with a valid position.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        final int currentPosition = layoutManager.getPosition(currentView);

        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // deltaJumps sign comes from the velocity which may not match the order of children in
        // the LayoutManager. To overcome this, we ask for a vector from the LayoutManager to
        // get the direction.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            // cannot get a vector for the given position.
            return RecyclerView.NO_POSITION;
        }


        // Each axis converts velocity into a signed count of items, and the sign is flipped when
        // the last item lies in the negative direction. For example, an estimated 2400 px fling
        // over 200 px children gives 12 jumps, or -12 if the vector to the end points backwards.
        int deltaJumpsX = 0;
        if (layoutManager.canScrollHorizontally()) {
            deltaJumpsX = findTargetSnapPosition(layoutManager,
                    getHorizontalHelper(layoutManager), velocityX, 0);
            if (vectorForEnd.x < 0) {
                deltaJumpsX = -deltaJumpsX;
            }
        }

        int deltaJumpsY = 0;
        if (layoutManager.canScrollVertically()) {
            deltaJumpsY = findTargetSnapPosition(layoutManager,
                    getVerticalHelper(layoutManager), 0, velocityY);
            if (vectorForEnd.y < 0) {
                deltaJumpsY = -deltaJumpsY;
            }
        }

        // A vertical scroller uses only its Y count and any other uses the X count. A count of 0
        // means the fling does not pass a whole item, so NO_POSITION is returned.
        final int deltaJumps = layoutManager.canScrollVertically() ? deltaJumpsY : deltaJumpsX;
        if (deltaJumps == 0) {
            return RecyclerView.NO_POSITION;
        }

        // The target is clamped to the range 0 to itemCount - 1; for example, current position 3
        // with -7 jumps gives -4, which becomes 0.
        int targetPos = currentPosition + deltaJumps;
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Vertical scrolling wins when both axes scroll; with neither, null is returned and
        // nothing is snapped.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    /**
     * Returns the signed distance from the child's center to the container center. With
     * clipToPadding the container center is the middle of the padded area, otherwise it is half
     * the helper's end. For example, left 300 and width 200 give a child center of 400; start
     * padding 0 and total space 600 give a container center of 300, so the result is 100.
     */
    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View targetView, OrientationHelper helper) {
        final int childCenter = targetView.getLeft() + targetView.getWidth() / 2;
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;

    }

    /**
     * Converts fling velocity into a rounded count of average-sized children, using whichever axis
     * of calculateScrollDistance has the larger magnitude. Returns 0 when the average size is not
     * positive.
     */
    private int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper,
            int velocityX,
            int velocityY) {

        final int[] distances = calculateScrollDistance(velocityX, velocityY);
        final float distancePerChild = computeAverageChildSize(layoutManager, helper);
        if (distancePerChild <= 0) {
            return 0;
        }
        int distance =
                Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
        // The division is done in float before rounding; for example, -450 over 200 per child is
        // -2.25, which rounds to -2.
        return Math.round(distance / distancePerChild);

    }


    /**
     * Scans every attached child and keeps the first one with the smallest absolute distance
     * between its horizontal center and the container center, so ties go to the earlier child.
     * Returns null when there are no children.
     */
    @Nullable
    protected View findCenterView(RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int center;
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = child.getLeft() + child.getWidth() / 2;
            int absDistance = Math.abs(childCenter - center);

            /* if child center is closer than previous closest, set it as closest  */
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    /**
     * Runs the same scan as findCenterView but returns the child's index among attached children,
     * not its adapter position. Returns NO_POSITION when there are no children.
     */
    protected int findCenterViewPosition(RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        int closestChildPosition = RecyclerView.NO_POSITION;
        final int center;
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = child.getLeft() + child.getWidth() / 2;
            int absDistance = Math.abs(childCenter - center);

            /** if child center is closer than previous closest, set it as closest  **/
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChildPosition = i;
            }
        }
        return closestChildPosition;
    }


    /**
     * Estimates one item's size from the span covered by the attached children with the lowest and
     * highest adapter positions, divided by the number of positions between them. Children without
     * a valid position are skipped. The result is 1 when there are no children, no valid
     * positions, or a zero span. For example, positions 4 to 7 spanning left 0 to right 800 give
     * 800 / 4 = 200.
     */
    private float computeAverageChildSize(RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return 1F;
        }

        View minPositionView = null;
        View maxPositionView = null;
        int minPosition = Integer.MAX_VALUE;
        int maxPosition = Integer.MIN_VALUE;

        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            int position = layoutManager.getPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (position < minPosition) {
                minPosition = position;
                minPositionView = child;
            }
            if (position > maxPosition) {
                maxPosition = position;
                maxPositionView = child;
            }
        }

        if (minPositionView == null || maxPositionView == null) {
            return 1F;
        }

        int start = Math.min(minPositionView.getLeft(), maxPositionView.getLeft());
        int end = Math.max(minPositionView.getRight(), maxPositionView.getRight());
        int distance = end - start;
        if (distance == 0) {
            return 1F;
        }
        return 1F * distance / (maxPosition - minPosition + 1);
    }

    @NonNull
    protected OrientationHelper getVerticalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        // The cached helper is reused only while it wraps this same LayoutManager; any other
        // manager gets a fresh helper.
        if (mVerticalHelper == null
                || mVerticalHelper.getLayoutManager() != layoutManager) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }


    @NonNull
    protected OrientationHelper getHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        // Same reuse rule as the vertical helper: the helper is rebuilt whenever a different
        // LayoutManager is passed.
        if (mHorizontalHelper == null
                || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }
}
