/*
 * Adds horizontal spacing around attachment tiles. The first item gets attachment_first_padding on
 * its left and every other item gets attachment_spaces. Only the last item gets right padding,
 * also attachment_first_padding.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

public class AttachmentsDecorator extends RecyclerView.ItemDecoration {

    private final int firstLeft, lastRight, otherRight, otherLeft;

    public AttachmentsDecorator(Context context) {
        firstLeft = context.getResources().getDimensionPixelOffset(R.dimen.attachment_first_padding);
        otherLeft = context.getResources().getDimensionPixelOffset(R.dimen.attachment_spaces);
        lastRight = context.getResources().getDimensionPixelOffset(R.dimen.attachment_first_padding);
        otherRight = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildPosition(view);
        boolean isFirst = position == 0;
        // For example, with three items, position 2 is last. A single item is both first and last,
        // so it gets padding on both sides.
        boolean isLast = position == parent.getAdapter().getItemCount() - 1;

        outRect.left = isFirst ? firstLeft : otherLeft;

        outRect.right = isLast ? lastRight : otherRight;
    }
}
