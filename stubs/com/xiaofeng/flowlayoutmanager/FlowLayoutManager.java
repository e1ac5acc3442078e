// Stand-in for com.xiaofeng.flowlayoutmanager.FlowLayoutManager (FlowLayoutManager library, not
// served): a RecyclerView.LayoutManager that lays its items out left to right and wraps to a new row
// when the next item does not fit the width; rows scroll vertically. Auto-measure is the inherited
// RecyclerView.LayoutManager setting.
package com.xiaofeng.flowlayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows are only left-aligned, with no item limit; the library can also align rows right or center
 * and cap the items per row.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private int verticalScrollOffset;
    private int contentHeight;

    public FlowLayoutManager() {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Every item is laid out, rows top to bottom from the top padding; an item wider than the row
     * starts a row of its own.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int position = 0; position < state.getItemCount(); position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            int height = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            if (x > left && x + width > right) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            layoutDecoratedWithMargins(view, x, y, x + width, y + height);
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
        contentHeight = y + rowHeight + getPaddingBottom();
        verticalScrollOffset = Math.min(verticalScrollOffset, getMaxScrollOffset());
        offsetChildrenVertical(-verticalScrollOffset);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(getMaxScrollOffset(), verticalScrollOffset + dy));
        int consumed = target - verticalScrollOffset;
        verticalScrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    private int getMaxScrollOffset() {
        return Math.max(0, contentHeight - getHeight());
    }
}
