/*
 * Item decoration that adds the given padding above the first item and below the last one of a
 * RecyclerView; with a single item, position 0 is also the last, so it gets both.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BoundaryPaddingDecoration extends RecyclerView.ItemDecoration {

    private int padding;

    public BoundaryPaddingDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildPosition(view);
        if (position == 0) {
            outRect.top = padding;
        }
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = padding;
        }
    }
}
