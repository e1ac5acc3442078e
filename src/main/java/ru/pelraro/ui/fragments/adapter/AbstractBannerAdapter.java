/*
 * RecyclerView adapter base that keeps its own copy of the items and routes item clicks to a
 * listener. Binding tags each item view with its item and installs one shared click handler. The
 * handler reads the tag back and passes the item and view to the listener, if one is set.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AbstractBannerAdapter")
public abstract class AbstractBannerAdapter<VH extends RecyclerView.ViewHolder, V> extends RecyclerView.Adapter<VH> {
    private static final Log log = Log.getLog(AbstractBannerAdapter.class);

    private final List<V> items = new ArrayList<>();

    @Nullable
    private OnItemClickListener<V> itemClickListener;

    private final View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is cast without a check. A null tag, such as one from a subclass that
            // skipped the base bindItem, is logged and the click is dropped.
            final V value = (V) v.getTag();
            if (value == null) {
                log.e("Clicked value is null");
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(value, v);
                }
            }
        }
    };

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(itemClickHandler);
        bindItem(holder, position);
    }

    @CallSuper
    protected void bindItem(VH holder, int position) {
        holder.itemView.setTag(getItemAt(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener<V> listener) {
        itemClickListener = listener;
    }

    /**
     * The given items are copied into the adapter's own list, so later changes to the caller's
     * list are not seen. The whole list is then reported as changed.
     */
    public void setItems(List<V> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    V getItemAt(int position) {
        return items.get(position);
    }
}
