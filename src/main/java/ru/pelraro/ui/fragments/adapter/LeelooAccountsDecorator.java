/*
 * Item decoration for a horizontal RecyclerView of account avatars that adds padding at both ends.
 * The first avatar starts centred in the list, and the last one can scroll to the centre. The
 * offsets are recomputed from the list's measured width on every call.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

public class LeelooAccountsDecorator extends RecyclerView.ItemDecoration {

    private int avatarSize;
    private int leftOffset;
    private int rightOffset;

    public LeelooAccountsDecorator(Context context) {
        avatarSize = context.getResources().getDimensionPixelOffset(R.dimen.leeloo_account_avatar_size_default);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Recomputing on each call keeps the offsets correct when the list's measured width
        // changes, for example after it is first laid out.
        updateOffsets(parent);
        final int position = parent.getChildAdapterPosition(view);
        final boolean isStart = position == 0;
        final boolean isEnd = position == parent.getAdapter().getItemCount() - 1;
        // Only the first item gets a left offset and only the last gets a right offset; a
        // single-item list gets both.
        outRect.left = isStart ? leftOffset : 0;
        outRect.right = isEnd ? rightOffset : 0;
    }

    private void updateOffsets(RecyclerView parent) {
        // With a width of 1080 and an avatar size of 96, the left offset is 540 - 48 = 492, which
        // puts the first avatar's centre at 540, and the right offset is 540.
        leftOffset = parent.getMeasuredWidth() / 2 - (avatarSize / 2);
        rightOffset = parent.getMeasuredWidth() / 2;
    }
}
