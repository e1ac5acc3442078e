package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter for a section of options. Top placeholder visibility defaults to 8 (GONE). The
 * expanded flag is only stored here; subclasses interpret it.
 */
public abstract class OptionSection<T> extends BaseAdapter {

    private int topPlaceholderVisibility = 8;
    private final Context context;
    private final LayoutInflater inflater;
    private final List<T> items;
    private boolean expanded;

    /**
     * The list is kept by reference, so later changes to it show up in getCount and getItem.
     */
    public OptionSection(Context context, List<T> items, boolean expanded) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.expanded = expanded;
    }

    public OptionSection(Context context, List<T> items) {
        this(context, items, false);
    }

    /**
     * Sets the visibility of the top placeholder.
     *
     * @param topPlaceholderVisibility a View visibility constant
     * @see #getTopPlaceholderVisibility()
     * @see #getBottomPlaceholderVisibility()
     */
    public void setTopPlaceholderVisibility(int topPlaceholderVisibility) {
        this.topPlaceholderVisibility = topPlaceholderVisibility;
    }

    /**
     * Returns the visibility of the top placeholder.
     *
     * @see #setTopPlaceholderVisibility(int)
     * @see #getBottomPlaceholderVisibility()
     */
    protected int getTopPlaceholderVisibility() {
        return topPlaceholderVisibility;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Every item reports id 0, so item ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0L;
    }

    public Context getContext() {
        return context;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    protected boolean isExpanded() {
        return expanded;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Returns the visibility of the bottom placeholder, GONE (8) by default.
     *
     * @see #getTopPlaceholderVisibility()
     * @see #setTopPlaceholderVisibility(int)
     */
    protected int getBottomPlaceholderVisibility() {
        return 8;
    }
}
