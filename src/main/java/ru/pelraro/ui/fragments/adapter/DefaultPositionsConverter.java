/*
 * Keeps a list of RecyclerView observers and relays change events to them. Each DataSetObserver
 * forwards its adapter's full and range-changed events to its owner converter, and turns inserts,
 * removals and moves into a full change. clear drops the relayed observers and unregisters every
 * DataSetObserver in adapterObservers from its adapter.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPositionsConverter implements ListPositionsConverter {

    private List<AdapterConvertPositionInfo> positionInfos;

    @Override
    public AdapterConvertPositionInfo convertPosition(int listItemPosition) {
        // Returns the stored info at the given list position as it is.
        return positionInfos.get(listItemPosition);
    }

    private List<RecyclerView.AdapterDataObserver> observers = new ArrayList<>();
    private HashMap<RecyclerView.Adapter, DataSetObserver> adapterObservers = new HashMap<>();

    @Override
    public void add(RecyclerView.AdapterDataObserver observer) {
        observers.add(observer);
    }

    @Override
    public void remove(RecyclerView.AdapterDataObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void clear() {
        observers.clear();
        for (Map.Entry<RecyclerView.Adapter, DataSetObserver> observer : adapterObservers.entrySet()) {
            observer.getKey().unregisterAdapterDataObserver(observer.getValue());
        }
    }

    private void notifyChanged() {
        for (RecyclerView.AdapterDataObserver observer : observers) {
            observer.onChanged();
        }
    }

    private void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (RecyclerView.AdapterDataObserver observer : observers) {
            observer.onItemRangeChanged(positionStart, itemCount);
        }
    }

    private class DataSetObserver extends RecyclerView.AdapterDataObserver {
        /**
         * The converter whose observers receive the relayed events.
         */
        DefaultPositionsConverter owner;

        @Override
        public void onChanged() {
            owner.notifyChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            owner.notifyItemRangeChanged(positionStart, itemCount);
        }

        /**
         * Inserts, removals and moves all become onChanged, so listeners see a full refresh
         * instead of a positional range.
         */
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }
}
