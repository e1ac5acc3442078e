/*
 * Lays out account avatars in a line and rescales them on every scroll step, shrinking each child
 * by its horizontal distance from the middle and reporting the child nearest the middle to a
 * listener. Scaling stays off until mReferenceX has been captured from the first child after the
 * first layout. onLayoutChildren runs a zero-distance scroll, so scales and the center callback
 * are reapplied after each layout. When scrolling goes idle, the listener receives both the
 * centered child's index and its view.
 */
package ru.pelraro.ui.account;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.ui.fragments.adapter.AdapterDataResolver;

public class ZoomingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Active avatar size in pixels, used in place of each child's width when measuring distances
     * for scaling.
     */
    private int mActiveAvatarSize;
    private OnCenterItemChangedListener mListener;
    /**
     * A value of -1 means not yet captured; initializeLayout sets it once from the first child's
     * X.
     */
    private float mReferenceX = -1.0f;
    private AdapterDataResolver mAdapterDataResolver;
    /**
     * Adapter position of the child nearest the middle, written by updateCenterPosition; it stays
     * Integer.MAX_VALUE / 2 until the first update.
     */
    private int mCenterPosition = Integer.MAX_VALUE / 2;

    public ZoomingLinearLayoutManager(OnCenterItemChangedListener listener, Context context,
            int orientation,
            boolean reverseLayout, AdapterDataResolver adapterDataResolver) {
        super(context, orientation, reverseLayout);
        mListener = listener;
        mAdapterDataResolver = adapterDataResolver;
        mActiveAvatarSize =
                context.getResources().getDimensionPixelSize(R.dimen.leeloo_account_avatar_size_active);
    }

    /**
{@inheritDoc}
 */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
            RecyclerView.State state) {

        final int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        if (mReferenceX != -1.0f) {


            // Scale views based on their distance from the center of the screen
            float startPoint = getWidth() / 2.0f;
            // This is the distance at which scaling bottoms out, measured from the middle of the
            // list to the reference child's center. Every child's distance is capped at this
            // value.
            float midpointDistance = startPoint - mReferenceX + mActiveAvatarSize / 2f;

            int profileCount = mAdapterDataResolver.getProfileCount();
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = getChildAt(i);

                int position = this.getPosition(child);

                float distFromStart = Math.abs(startPoint - (child.getX() + mActiveAvatarSize / 2f));
                distFromStart = Math.min(midpointDistance, distFromStart);

                float scale;
                int positionOfMainProfile = position % profileCount;

                // Positions that are a multiple of the profile count keep full size. All others
                // shrink linearly, from 1.0 at the middle down to 0.68 at midpointDistance. For
                // example, midpointDistance 200 and a distance of 100 give 1 - 0.32 × 0.5 = 0.84.
                if (positionOfMainProfile == 0) {
                    scale = 1.0f;

                } else {
                    scale = 1.0f + -0.32f * (distFromStart - 0f) / (midpointDistance - 0f);
                }

                // Set scale
                child.setScaleX(scale);

                child.setScaleY(scale);
            }
            if (mListener != null) {
                // Fires on every scroll step while scaling is on, passing the index of the
                // centered child.
                mListener.onCenterItemChanged(updateCenterPosition());
            }
        }

        return scrolled;
    }

    public int getCenterPosition() {
        return mCenterPosition;
    }

    /*
    Return the index of the child closest to the center and store its adapter position in mCenterPosition
    */
    private int updateCenterPosition() {

        int childCount = getChildCount();
        int center = getWidth() / 2;
        int closestChildIndex = -1;

        int minDiff = Integer.MAX_VALUE;

        // Unlike scaling, this scan uses each child's own width. With no children it returns -1
        // and leaves mCenterPosition unchanged; ties keep the earlier child.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            int childCenter = (int) (child.getX() + child.getWidth() / 2f);

            int diff = Math.abs(center - childCenter);

            if (diff < minDiff) {
                minDiff = diff;
                closestChildIndex = i;
                mCenterPosition = getPosition(child);
            }
        }
        return closestChildIndex;
    }

    @Nullable
    private View getChildViewAt(int position) {
        return getChildAt(position);
    }

    /**
{@inheritDoc}
 */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only when scrolling reaches idle is the listener given the centered index together with
        // its view.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            if (mListener != null) {
                int position = updateCenterPosition();
                mListener.onCenterItemChanged(position, getChildViewAt(position));
            }
        }
    }

    /**
{@inheritDoc}
 */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        initializeLayout(recycler, state);
    }

    /**
     * The zero-distance scroll comes first so scaling follows each layout. On the first layout
     * mReferenceX is still -1, so that pass scales nothing and only captures the reference for
     * later passes.
     */
    private void initializeLayout(RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollHorizontallyBy(0, recycler, state);
        if (mReferenceX == -1.0f) {
            View child = getChildAt(0);
            if (child != null) {
                mReferenceX = child.getX();
            }
        }
    }

    public interface OnCenterItemChangedListener {

        void onCenterItemChanged(int childIndex);

        void onCenterItemChanged(int childIndex, View view);
    }
}
