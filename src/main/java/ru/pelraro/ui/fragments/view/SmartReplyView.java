/*
 * A RecyclerView set up in its constructor to stay passive inside an outer scrolling view: nested
 * scrolling is off, so the outer view handles the scroll gestures, and neither the list nor its
 * items can take focus.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The suggested short replies under a read mail. It lies inside the scrolling mail view and lays
 * all suggestions out at once, so it takes no focus and does no nested scrolling of its own.
 */
public class SmartReplyView extends RecyclerView {

    public SmartReplyView(Context context) {
        this(context, null);
    }

    public SmartReplyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartReplyView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
        setFocusable(false);
        // Blocking descendant focus keeps a focused suggestion from making the outer view scroll
        // to it.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
