/*
 * RecyclerView decoration that centres a row of account avatars and spaces them apart. On every
 * offset request it recomputes the edge and inner offsets from the item count, the avatar size
 * chosen for that count and the parent's measured width.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

public class AccountsDecorator extends RecyclerView.ItemDecoration {
    /**
     * These fields start at -1 and are overwritten by computeOffsets before each use.
     */
    private int edgeLeftOffset = -1;
    private int itemSpacing = -1;
    private int innerOffset = -1;
    private int edgeRightOffset = -1;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Offsets are recomputed on every call, so changes in item count or parent width take
        // effect at once.
        computeOffsets(parent);
        int position = parent.getChildAdapterPosition(view);
        boolean first = position == 0;
        boolean last = position == (parent.getAdapter().getItemCount() - 1);

        // The first item gets the centring margin on its left and the last item gets it on its
        // right; all other sides get half of the spacing.
        outRect.left = first ? edgeLeftOffset : itemSpacing;
        outRect.right = last ? edgeRightOffset : innerOffset;
    }

    private void computeOffsets(RecyclerView parent) {
        itemSpacing = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.accounts_space);
        // Example: 3 items of 100 px with 20 px spacing give 300 + 2 * 20 = 340 px; a 1000 px wide
        // parent then leaves (1000 - 340) / 2 = 330 px on each side.
        int contentWidth = (parent.getAdapter().getItemCount() * getAvatarSize(parent)) +
                (Math.max(0, parent.getAdapter().getItemCount() - 1) * itemSpacing);
        // free space left on each side when the items are centered
        edgeLeftOffset = Math.max(0, parent.getMeasuredWidth() - contentWidth) / 2;
        // When the content fills or exceeds the width, the computed margin is 0 and is replaced by
        // the minimum item size dimension.
        edgeLeftOffset = (0 == edgeLeftOffset) ? getMinItemSize(parent) : getEdgeOffset(parent);
        edgeRightOffset = edgeLeftOffset;
        // Each neighbour contributes half the spacing, one on its right and the next on its left.
        // With 20 px spacing that gives 10 + 10 = 20 px between two avatars, which matches the
        // full spacing counted in contentWidth.
        innerOffset = (itemSpacing / 2);
        itemSpacing = innerOffset;
    }

    private int getEdgeOffset(RecyclerView parent) {
        return edgeLeftOffset;
    }

    private int getMinItemSize(RecyclerView parent) {
        return parent.getResources().getDimensionPixelSize(R.dimen.account_item_min_size);
    }

    private int getAvatarSize(RecyclerView parent) {
        // Exactly at the overscroll limit the limit size is used, below it the default size, and
        // above it the overscroll size.
        if(countItems(parent) == parent.getResources().getInteger(R.integer.account_avatar_overscroll_limit)) {
            return parent.getResources().getDimensionPixelSize(R.dimen.account_avatar_size_limit);
        } else if(countItems(parent) < parent.getResources().getInteger(R.integer.account_avatar_overscroll_limit)) {
            return parent.getResources().getDimensionPixelSize(R.dimen.account_avatar_size_default);
        } else if(countItems(parent) > parent.getResources().getInteger(R.integer.account_avatar_overscroll_limit)) {
            return parent.getResources().getDimensionPixelSize(R.dimen.account_avatar_size_overscroll);
        } else {
            return parent.getResources().getDimensionPixelSize(R.dimen.account_avatar_size_default);
        }
    }

    private int countItems(RecyclerView parent) {
        return parent.getAdapter().getItemCount();
    }

}
