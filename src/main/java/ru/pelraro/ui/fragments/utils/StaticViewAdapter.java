/*
 * Section adapter holding exactly one fixed view. Subclasses supply the view and its height, and
 * binding does nothing because the view carries no per-position data.
 */
package ru.pelraro.ui.fragments.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StaticViewAdapter extends KnownHeightAdapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(createView(parent));
    }

    protected abstract View createView(ViewGroup parent);

    /**
     * Plain holder, needed because RecyclerView.ViewHolder is abstract.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

}
