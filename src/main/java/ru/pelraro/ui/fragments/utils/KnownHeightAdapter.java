/*
 * RecyclerView adapter that must also report a height for each position without binding a view.
 */
package ru.pelraro.ui.fragments.utils;

import androidx.recyclerview.widget.RecyclerView;

public abstract class KnownHeightAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public abstract int getItemHeight(int position);

}
