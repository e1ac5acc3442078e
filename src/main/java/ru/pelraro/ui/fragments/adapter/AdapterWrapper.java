/*
 * Forwards counts, ids, view types, holder creation and binding, and the attach, detach and
 * recycle calls to one wrapped adapter. At construction it registers a WrapperObserver on that
 * adapter, so every data change the wrapped adapter announces is repeated as a notification of the
 * wrapper. A subclass can override createWrapperObserver to relay these notifications differently.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter that hands every call on to the adapter it wraps and passes the wrapped
 * adapter's change notifications on to its own observers.
 */
public abstract class AdapterWrapper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Held as a raw type, so holders of any type can be forwarded; the cast to VH is made in
     * onCreateViewHolder.
     */
    private final RecyclerView.Adapter wrappedAdapter;

    public AdapterWrapper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // createWrapperObserver runs inside this constructor, so an override must not read fields
        // of the subclass.
        wrappedAdapter.registerAdapterDataObserver(createWrapperObserver());
    }

    protected WrapperObserver createWrapperObserver() {
        return new WrapperObserver();
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast is unchecked, so the wrapped adapter must create holders of type VH; a mismatch
        // only fails later, where the holder is used as a VH.
        return (VH) wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        wrappedAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(VH holder) {
        wrappedAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(VH holder) {
        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The wrapper attaches before the wrapped adapter and detaches after it, so the wrapped
        // adapter's time on the RecyclerView lies inside the wrapper's.
        super.onAttachedToRecyclerView(recyclerView);
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Relays the wrapped adapter's events, at the same positions, to the wrapper's observers.
     */
    public class WrapperObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // The payload is kept, so partial rebinds in the wrapped adapter still receive it.
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView moves one item at a time; a longer range is passed on as a change.
            if (itemCount == 1) {
                notifyItemMoved(fromPosition, toPosition);
            } else {
                // For example, a move of 3 items from position 0 to 5 becomes a full data set
                // change, so that update gets no item animations.
                notifyDataSetChanged();
            }
        }
    }
}
