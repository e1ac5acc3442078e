/*
 * Lays out action views side by side, each exactly elementWidth wide, and shifts them with
 * translationX to follow how far the row is revealed. setAdapter swaps the views, onMeasure sizes
 * the row and then reapplies the shift, and setOffset reapplies it on each move. The shift needs
 * the measured width, so an offset set before the first measure takes effect only at that measure.
 * Taps on the views go to listeners kept in their tags.
 */
package ru.pelraro.ui.fragments.view.quickactions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * The row of action buttons a QuickActionView reveals from its right edge. The buttons come from
 * the adapter's recycler and go back to it when the adapter changes; each is elementWidth wide.
 * While the row is only partly revealed (offset below its width), the buttons close up towards
 * its left edge so that each shows a part of itself.
 */
public class QuickActionLayout extends ViewGroup {

    @Nullable
    private ActionsAdapter adapter;
    private int elementWidth;
    private int offset;
    private boolean measured;

    public QuickActionLayout(Context context) {
        super(context);
    }

    public void setAdapter(ActionsAdapter adapter) {
        // Old views go back to the old adapter's recycler, so this must run before the adapter
        // field is replaced.
        recycleViews();
        this.adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getRecycler().obtainView();
            // A view from the recycler may still sit in another row; addView rejects a view that
            // has a parent, so it is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            adapter.bind(view, i);
            view.setOnClickListener(new ActionClickListener());
            addView(view);
        }
        // Applies the current offset to the new views; this does nothing until the row has a
        // measured width.
        applyOffset();
        requestLayout();
    }

    private void recycleViews() {
        if (adapter == null) {
            removeAllViews();
            return;
        }
        // Each view loses its click listener and its shift before it goes back to the recycler, so
        // whoever takes it next gets it unshifted and with no listener.
        while (getChildCount() > 0) {
            View view = getChildAt(0);
            removeViewAt(0);
            view.setOnClickListener(null);
            view.setTranslationX(0);
            adapter.getRecycler().recycle(view);
        }
    }

    public void setElementWidth(int elementWidth) {
        // Relayout happens only when the width really changes.
        if (this.elementWidth != elementWidth) {
            this.elementWidth = elementWidth;
            requestLayout();
        }
    }

    public int getElementWidth() {
        return elementWidth;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        applyOffset();
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Whether the row has been measured, so its width is known.
     */
    public boolean isMeasured() {
        return measured;
    }

    private void applyOffset() {
        int count = getChildCount();
        int width = getMeasuredWidth();
        if (count == 0 || width == 0) {
            return;
        }
        // hidden is the part of the width not yet revealed. For example, width 300 and offset 150
        // give 150; any offset at or beyond the width gives 0.
        int hidden = Math.max(0, width - Math.min(offset, width));
        for (int i = 0; i < count; i++) {
            // Child i moves left by hidden times i over count. With three 100 px buttons and
            // hidden 150, the shifts are 0, -50 and -100, so lefts 0, 100 and 200 become 0, 50 and
            // 100. At offset 0 every button lands at the left edge.
            getChildAt(i).setTranslationX(-hidden * i / (float) count);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // The wanted width is the padding plus one elementWidth per child, unless the parent fixes
        // the width exactly.
        int width = getPaddingLeft() + getPaddingRight() + count * elementWidth;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Children get the exact height when the parent sets one, and otherwise measure
            // freely.
            int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                    ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(elementWidth, MeasureSpec.EXACTLY), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The final height is the exact size; or the cap, when children exceed an AT_MOST limit;
        // or the hint, when it is larger under UNSPECIFIED; otherwise it is the tallest child.
        if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && height > MeasureSpec.getSize(heightMeasureSpec))) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(heightMeasureSpec) > height) {
            // The parent passes the element height as a hint.
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
        measured = true;
        // This runs after setMeasuredDimension because applyOffset reads the measured width.
        applyOffset();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit edge to edge from the left padding, each as high as the whole row.
            child.layout(left, 0, left + elementWidth, height);
            left += elementWidth;
        }
    }

    /**
     * The adapter keeps each action's click listener in the tag of its view.
     */
    private static class ActionClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // A view with no listener in its tag ignores taps.
            if (tag instanceof OnClickListener) {
                ((OnClickListener) tag).onClick(v);
            }
        }
    }
}
