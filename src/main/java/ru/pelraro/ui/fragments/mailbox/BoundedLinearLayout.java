/*
 * LinearLayout that caps its width on wide screens: when the width offered by the parent is larger
 * than the max_screen_width_for_match_parent_footer dimension, it is measured at the
 * footer_card_width dimension instead.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.my.mail.R;

public class BoundedLinearLayout extends LinearLayout {

    public BoundedLinearLayout(Context context) {
        super(context);
    }

    public BoundedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BoundedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (View.MeasureSpec.getSize(widthMeasureSpec) > getContext().getResources().getDimensionPixelSize(R.dimen.max_screen_width_for_match_parent_footer)) {
            // The parent's spec mode is replaced with EXACTLY, so the layout takes the card width
            // whatever its children need, while narrower specs pass through unchanged.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getContext().getResources().getDimensionPixelSize(R.dimen.footer_card_width), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
