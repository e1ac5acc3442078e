/*
 * Wraps the snackbar's row and caps its measured width on screens wider than the cap, so the row
 * keeps a readable width while narrower screens lay it out unchanged.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The snackbar of the mail screens: its message with an optional action button beside it. On a
 * wide screen it keeps to MAX_WIDTH_DP rather than stretching over the whole width.
 */
public class BaseMailSnackBarLayout extends LinearLayout {

    private static final int MAX_WIDTH_DP = 568;

    private final int maxWidth;

    public BaseMailSnackBarLayout(Context context) {
        this(context, null);
    }

    public BaseMailSnackBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMailSnackBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cap in pixels, fixed when the view is built: 568 dp is 1704 px at density 3.
        maxWidth = Math.round(MAX_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a spec wider than the cap is replaced, by an EXACTLY spec at the cap, so narrower
        // specs keep their size and mode. A 2000 px wide spec at density 3 becomes exactly 1704
        // px.
        if (MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
