/*
 * Lays out a horizontal carousel that, once the item count reaches an integer resource limit,
 * scales and fades partly visible edge items while scrolling and restores fully visible ones to
 * full size. scrollHorizontallyBy turns each item's current scale into a scroll shift, moves that
 * shift by dx and maps it back to a scale, which the edge methods clamp between minScale and 1.
 * setViewScale derives alpha from that scale. After each layout and whenever scrolling stops,
 * fully visible items are reset. References to each item's child views are cached in the view tag
 * by getViewHolder.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CarouselLayoutManager")
public class CarouselLayoutManager extends LinearLayoutManager {

    private static final Log log = Log.getLog(CarouselLayoutManager.class);
    private final Context context;
    private final float baseScale = 1f;
    private final int overscrollLimit;
    /**
     * Derived from two dimensions, each halved first: 40 px and 60 px become 20 and 30, giving (20
     * + 30) * 4 = 200 px, over which interpolation runs from scale 1 at shift 0 to 0.2 at 200.
     */
    private final float averageItemSize;
    private final float minScale;

    public CarouselLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Item count at which the scaling scroll path replaces plain scrolling.
        overscrollLimit = context.getResources().getInteger(R.integer.account_avatar_overscroll_limit);
        this.context = context;
        final int minSize = this.context.getResources().getDimensionPixelSize(R.dimen.account_item_min_size) / 2;
        final int maxSize = this.context.getResources().getDimensionPixelSize(R.dimen.account_item_max_size) /2;
        averageItemSize = (minSize + maxSize) * 4;
        minScale = 0.8f;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reset once scrolling settles, so items that became fully visible during a fling lose any
        // leftover edge scale.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            updateVisibleItems();
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        updateVisibleItems();
    }

    private void updateVisibleItems() {
        // Only fully visible items are touched; partly visible ones keep the scale set during
        // scrolling.
        for (int i = findFirstVisibleItemPosition(); i <= findLastVisibleItemPosition(); i++) {
            final ViewHolder viewHolder = getViewHolder(i);
            if (i >= findFirstCompletelyVisibleItemPosition() && i <= findLastCompletelyVisibleItemPosition() && viewHolder != null) {
                resetItemScale(viewHolder);
            }
        }
    }

    private void resetItemScale(ViewHolder viewHolder) {
        setViewScale(baseScale, baseScale, viewHolder.avatarLayout, viewHolder.cornerView);
        // Translation is cleared together with scale, since edge scaling also offsets the corner
        // view vertically.
        viewHolder.cornerView.setTranslationY(0f);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final float max = baseScale;
        final float min = minScale;
        int scrollOrientation = getOrientation();
        // Below the limit isScrollEnabled is true and scrolling is plain; at or above it the
        // scaling path runs; a non-horizontal orientation scrolls nothing here.
        if (scrollOrientation == HORIZONTAL && isScrollEnabled()) {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } else if (scrollOrientation == HORIZONTAL) {
            final int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            final float maxShift = averageItemSize;
            final float scaleDiff = (max - min);

            final int leftBound = 0;
            for (int i = findFirstVisibleItemPosition(); i <= findLastVisibleItemPosition(); i++) {
                final ViewHolder viewHolder = getViewHolder(i);
                if (viewHolder == null) {
                    // A missing holder ends the loop, leaving the remaining items unscaled for
                    // this call.
                    return scrolled;
                }
                final float leftHeight = viewHolder.avatarLayout.getScaleX();
                // Inverts interpolate: with maxShift 200, scaleDiff about 0.2 and a current scale
                // of 0.8, the shift is 200 * (0.8 - 1) / (0.2 - 1) = 50; at scale 1 it is 0.
                final float middlePoint = leftBound + (maxShift - leftBound) * (leftHeight - max) / (scaleDiff - max);
                // With shift 50 and dx 10, interpolate is evaluated at 40 and 60, giving 1 - 0.8 *
                // 40 / 200 = 0.84 and 0.76; the edge methods later clamp these to the range 0.8 to
                // 1.
                final float leftHeightAfterScroll = interpolate(leftBound, maxShift, max, scaleDiff, (middlePoint - dx));
                final float rightHeightAfterScroll = interpolate(leftBound, maxShift, max, scaleDiff, (middlePoint + dx));
                // Positions from the first to the last completely visible item get full scale; the
                // rest are edge items.
                if (i >= findFirstCompletelyVisibleItemPosition() && i <= findLastCompletelyVisibleItemPosition()) {
                    resetItemScale(viewHolder);
                } else {
                    scaleEdgeItem(dx, i, leftHeightAfterScroll, rightHeightAfterScroll);
                }

            }
            return scrolled;
        } else {
            return 0;
        }
    }

    private void scaleEdgeItem(int dx, int position, float prevHeightPercent, float heightPercent) {
        // The leading item receives the value for middlePoint + dx and the trailing one the value
        // for middlePoint - dx, so for positive dx the leading item shrinks while the trailing one
        // grows.
        if (position < findFirstCompletelyVisibleItemPosition()) {
            scaleLeadingItem(dx, position, heightPercent);
        } else if (position > findLastCompletelyVisibleItemPosition()) {
            scaleTrailingItem(dx, position, prevHeightPercent);
        }
    }

    private void scaleTrailingItem(int dx, int position, float heightPercent) {
        final float min = minScale;
        final float targetScale = Math.max(Math.min(heightPercent, 1f), min);
        final ViewHolder viewHolder = getViewHolder(position);

        // Despite its name, this reads the corner view's current scale; its difference from the
        // capped new value, multiplied by the sign of dx, picks the offset's direction.
        final float currentTranslation = viewHolder.cornerView.getScaleY();
        final float translationDiff = (currentTranslation - Math.min(heightPercent, 1f)) * (dx > 0 ? 1 : -1);

        final float originHeight = viewHolder.cornerView.getHeight();
        setViewScale(targetScale, targetScale, viewHolder.avatarLayout, viewHolder.cornerView);
        // The offset is half the height lost to scaling: height 100 px at scale 0.84 gives (100 -
        // 84) / 2 = 8 px, negated when translationDiff is positive; scaleLeadingItem uses the
        // opposite sign.
        final float heightDiff = (originHeight - originHeight * targetScale) / 2 * (translationDiff > 0 ? -1 : 1);
        viewHolder.cornerView.setTranslationY(heightDiff);
    }

    private @Nullable
    ViewHolder getViewHolder(int adapterPosition) {
        // When findViewByPosition has no view, the position is used as a child index instead.
        final View view = findViewByPosition(adapterPosition) != null ? findViewByPosition(adapterPosition) : getChildAt(adapterPosition);
        if (view == null) {
            return null;
        }
        final ViewHolder viewHolder;
        final Object object = view.getTag();
        // A view is expected to carry either no tag or a ViewHolder set here; the holder is built
        // once per view and reused on later calls.
        if (object == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) object;
        }
        return viewHolder;
    }

    public boolean isScrollEnabled() {
        // True when the count is below overscrollLimit, which selects the unscaled scroll path.
        return !isItemCountAboveLimit();
    }

    private void scaleLeadingItem(int dx, int position, float prevHeightPercent) {
        final float min = minScale;
        final float touchTarget = Math.max(Math.min(prevHeightPercent, 1f), min);
        final ViewHolder viewHolder = getViewHolder(position);
        final int originHeight = viewHolder.cornerView.getHeight();
        final float currentTranslation = viewHolder.cornerView.getScaleY();
        final float translationDiff = (currentTranslation - Math.min(prevHeightPercent, 1f)) * (dx > 0 ? 1 : -1);
        setViewScale(touchTarget, touchTarget, viewHolder.avatarLayout, viewHolder.cornerView);
        final float heightDiff = (originHeight - originHeight * touchTarget) / 2 * (translationDiff > 0 ? 1 : -1);
        viewHolder.cornerView.setTranslationY(heightDiff);
    }

    private float interpolate(
            float x1,
            float x2,
            float y1,
            float y2,
            float x) {
        // Straight line through (x1, y1) and (x2, y2); an x outside that span extrapolates, which
        // is why the edge methods clamp the result.
        return y1 + (y2 - y1) * (x - x1) / (x2 - x1);
    }

    private void setViewScale(float xScale, float yScale, View... views) {
        final float max = baseScale;
        final float min = minScale;
        for (View view : views) {
            view.setScaleX(xScale);
            view.setScaleY(yScale);
            // Alpha falls from 1 at scale 1 to 0 at minScale and is then multiplied by the scale
            // again: scale 0.9 gives 0.5 * 0.9 = 0.45.
            float alpha = (yScale - min) / (max - min);
            view.setAlpha(alpha * yScale);
        }
    }

    private boolean isItemCountAboveLimit() {
        return getItemCount() >= overscrollLimit;
    }

    private static class ViewHolder {

        private final View avatarLayout;
        private final View cornerView;

        private ViewHolder(View accountsLayout) {
            // The scaling code uses both views, so item layouts must contain both ids.
            avatarLayout = accountsLayout.findViewById(R.id.account_ava_layout);
            cornerView = accountsLayout.findViewById(R.id.selected_account_corner);
        }

    }
}
