/*
 * Decorates a ListAdapter so that one row position is painted with the theme's
 * colorControlHighlight, and passes every other call straight to the wrapped adapter. The wrapped
 * adapter's change notifications are forwarded, so the list redraws through this wrapper. To move
 * the highlight, call setHighlightPosition and then refresh, since setting the position alone
 * redraws nothing. getView paints or restores each row as it is bound, and remembers the
 * background it replaced for each row view.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Wraps the settings list adapter and highlights one row (the promoted setting) with the theme's
 * highlight color; -1 highlights none. Rows are otherwise the wrapped adapter's.
 */
public class HighlightAdapterWrapper extends BaseAdapter implements WrapperListAdapter {

    private final ListAdapter wrapped;
    private final int highlightColor;
    /**
     * Backgrounds the rows had before one was highlighted, so a recycled row gets its own back.
     */
    private final Map<View, Drawable> originalBackgrounds = new WeakHashMap<>();
    /**
     * -1 matches no position, so by default no row is highlighted.
     */
    private int highlightPosition = -1;

    public HighlightAdapterWrapper(Context context, ListAdapter wrapped) {
        this.wrapped = wrapped;
        // Reads colorControlHighlight from the context's theme; getColor falls back to 0 (fully
        // transparent) when the theme does not define it.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorControlHighlight});
        try {
            highlightColor = a.getColor(0, 0);
        } finally {
            a.recycle();
        }
        // The list observes only the wrapper, so without this relay changes in the wrapped adapter
        // would never reach it.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Only stores the position; rows are redrawn after refresh or the next change notification.
     */
    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    /**
     * Redraws the rows, e.g. after the highlight moved.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        // Rows are recycled, so a view highlighted at one position can come back for another; the
        // map tells whether its background has to be restored.
        if (position == highlightPosition) {
            // Only the first background is kept; saving again while the view is highlighted would
            // store the highlight color as its original.
            if (!originalBackgrounds.containsKey(view)) {
                originalBackgrounds.put(view, view.getBackground());
            }
            view.setBackgroundColor(highlightColor);
        } else if (originalBackgrounds.containsKey(view)) {
            // remove both restores and forgets the view. For example, a view highlighted at
            // position 3 that is reused at position 7 gets its saved drawable back, and a later
            // highlight saves it afresh.
            view.setBackground(originalBackgrounds.remove(view));
        }
        return view;
    }
}
