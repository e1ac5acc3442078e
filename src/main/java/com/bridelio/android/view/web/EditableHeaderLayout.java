/*
 * Reports each size change of a vertical or horizontal linear layout to one optional listener. The
 * size comes from the normal layout pass: the overridden onSizeChanged first lets the layout
 * handle the change and then forwards the same four values unchanged.
 */
package com.bridelio.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * Header of a mail message whose content can change while it is shown; it reports every change
 * of its size, so the container can keep it in place.
 */
public class EditableHeaderLayout extends LinearLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Holds at most one listener, so setting a new one replaces the old one and setting null stops
     * the reports.
     */
    @Nullable
    private OnSizeChangedListener onSizeChangedListener;

    public EditableHeaderLayout(Context context) {
        super(context);
    }

    public EditableHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(@Nullable OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The layout's own handling runs first, so the listener sees a view that already has its
        // new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            // On the first layout oldw and oldh are 0, so a listener can tell the first size from
            // a later change.
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
