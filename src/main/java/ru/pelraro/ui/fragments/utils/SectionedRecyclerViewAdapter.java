/*
 * Concatenates several KnownHeightAdapter sections into one RecyclerView list. Each global
 * position is mapped to a section and a local position by walking the sections in order and
 * subtracting their item counts. The same walk serves binding, view types and heights, so all of
 * them agree on which section owns a position.
 */
package ru.pelraro.ui.fragments.utils;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends KnownHeightAdapter<RecyclerView.ViewHolder> {

    private List<KnownHeightAdapter<RecyclerView.ViewHolder>> adapters = new ArrayList<KnownHeightAdapter<RecyclerView.ViewHolder>>();

    /**
     * Notifies a full data change, so every section is redrawn after one is appended.
     */
    public void addAdapter(KnownHeightAdapter<RecyclerView.ViewHolder> adapter) {
        adapters.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a section index from getItemViewType, so holders are never shared between
        // sections. Each section is always asked for view type 0.
        return adapters.get(viewType).onCreateViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For example, with sections of 3 and 2 items, position 4 is not below 3 and becomes 1.
        // That is below 2, so the second section binds its local position 1.
        for (RecyclerView.Adapter<RecyclerView.ViewHolder> adapter : adapters) {
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position);
                return;
            }
            position -= adapter.getItemCount();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter<RecyclerView.ViewHolder> adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    // the view type is the index of the section adapter owning the position
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < adapters.size(); i++) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = adapters.get(i);
            if (position < adapter.getItemCount()) {
                return i;
            }
            position -= adapter.getItemCount();
        }
        // Reached only for a position at or beyond getItemCount, or when there are no sections.
        throw new RuntimeException("Should not reach here");
    }

    @Override
    public int getItemHeight(int position) {
        for (int i = 0; i < adapters.size(); i++) {
            KnownHeightAdapter<RecyclerView.ViewHolder> adapter = adapters.get(i);
            if (position < adapter.getItemCount()) {
                return adapter.getItemHeight(position);
            }
            position -= adapter.getItemCount();
        }
        throw new RuntimeException("Should not reach here");
    }
}
