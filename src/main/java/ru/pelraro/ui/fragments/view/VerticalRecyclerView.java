/*
 * Installs a vertical, not reversed LinearLayoutManager in the constructor unless one already
 * exists, and exposes the vertical scroll offset under a public name.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list that needs no layout manager from its user and tells how far it is scrolled
 * from its top, in pixels.
 */
public class VerticalRecyclerView extends RecyclerView {

    public VerticalRecyclerView(Context context) {
        this(context, null);
    }

    public VerticalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // RecyclerView's constructor has already created any layout manager named in the XML
        // attributes, so that one is kept.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
    }

    public int getScrollOffset() {
        // This is the offset the layout manager computes for the scroll bar; it is 0 while the
        // list is at its top.
        return computeVerticalScrollOffset();
    }
}
