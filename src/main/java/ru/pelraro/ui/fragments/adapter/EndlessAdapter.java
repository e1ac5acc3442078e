/*
 * Wraps another adapter and, while keep-on-appending is on, adds one pending row after the wrapped
 * items. The pending row uses view type 0 and the wrapped adapter's types are shifted up by one,
 * so holder creation, binding and the lifecycle callbacks can tell them apart and send everything
 * except the pending row to the wrapped adapter. Subclasses supply the pending view. Changing the
 * flag notifies an optional listener and refreshes the whole list.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "EndlessAdapter")
public abstract class EndlessAdapter<T extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> extends AdapterWrapper<RecyclerView.ViewHolder> {

    private static final Log log = Log.getLog(EndlessAdapter.class);
    private static final int TYPE_MAIL_ITEM = 0;
    private final Context context;

    @Nullable
    private KeepOnAppendingListener keepOnAppendingListener;
    private View.OnClickListener footerClickListener;
    /**
     * Starts true, so a new adapter shows the pending row until told otherwise.
     */
    private AtomicBoolean keepOnAppending = new AtomicBoolean(true);


    public EndlessAdapter(Context context, T wrapped) {
        super(wrapped);
        this.context = context;
        // Copies the wrapped adapter's stable-id setting; RecyclerView.Adapter refuses to change
        // it once observers are registered, so it is set in the constructor.
        setHasStableIds(wrapped.hasStableIds());
    }

    public void setKeepOnAppending(boolean keepOnAppendingCandidate) {
        log.d("setKeepOnAppending " + keepOnAppendingCandidate + " Thread " + Thread.currentThread().getName());
        // compareAndSet succeeds only when the value actually flips, so repeated calls with the
        // same value neither notify the listener nor refresh the list.
        if (keepOnAppending.compareAndSet(!keepOnAppendingCandidate, keepOnAppendingCandidate)) {
            if (keepOnAppendingListener != null) {
                keepOnAppendingListener.onKeepOnAppendingChanged(keepOnAppendingCandidate);
            }
            notifyDataSetChanged();
        }
    }

    protected boolean isKeepOnAppending() {
        return keepOnAppending.get();
    }

    @Override
    public int getItemCount() {
        // Adds one row for the pending footer while appending, e.g. 20 wrapped items give 21.
        return super.getItemCount() + (isKeepOnAppending() ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // The footer sits at the index equal to the wrapped item count and gets the fixed id
        // Long.MIN_VALUE.
        if (position == super.getItemCount()) {
            return Long.MIN_VALUE;
        }

        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // the trailing pending row takes type 0, wrapped view types are shifted by one
        return position == getWrappedAdapter().getItemCount() ? TYPE_MAIL_ITEM : super.getItemViewType(position) + TYPE_MAIL_ITEM + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 yields a pending holder only while appending; any other type has the shift
        // undone, e.g. type 4 goes to the wrapped adapter as type 3.
        if (viewType == TYPE_MAIL_ITEM && isKeepOnAppending()) {
            return new PendingHolder(createPendingView(parent));
        }
        return super.onCreateViewHolder(parent, viewType - TYPE_MAIL_ITEM - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The pending row has nothing to bind, and its attach and detach callbacks below are
        // likewise kept from the wrapped adapter.
        if (holder.getItemViewType() == TYPE_MAIL_ITEM && isKeepOnAppending()) {
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == TYPE_MAIL_ITEM && isKeepOnAppending()) {
            return;
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == TYPE_MAIL_ITEM && isKeepOnAppending()) {
            return;
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Unlike the other callbacks, recycling skips any type-0 holder whatever the flag, so a
        // pending holder recycled after appending stops never reaches the wrapped adapter.
        if (holder.getItemViewType() == TYPE_MAIL_ITEM) {
            return;
        }
        super.onViewRecycled(holder);
    }

    protected abstract View createPendingView(ViewGroup parent);

    public void setKeepOnAppendingListener(KeepOnAppendingListener keepOnAppendingListener) {
        this.keepOnAppendingListener = keepOnAppendingListener;
    }

    @Nullable
    public KeepOnAppendingListener getKeepOnAppendingListener() {
        return keepOnAppendingListener;
    }

    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    public View.OnClickListener getFooterClickListener() {
        return footerClickListener;
    }

    public T getAdapter() {
        return (T) getWrappedAdapter();
    }

    protected Context getContext() {
        return context;
    }

    public interface KeepOnAppendingListener {
        void onKeepOnAppendingChanged(boolean keepOnAppending);
    }

    /**
     * Holds the footer's views, looked up by id; findViewById gives null for any id missing from
     * the pending layout.
     */
    static class PendingHolder extends RecyclerView.ViewHolder {

        private final View root;
        private final TextView titleView;
        private final View progressImage;
        private final TextView repeatView;
        private final View progressView;

        public PendingHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            titleView = (TextView) itemView.findViewById(R.id.center_title);
            progressImage = itemView.findViewById(R.id.pull_to_refresh_image);
            repeatView = (TextView) itemView.findViewById(R.id.repeat);
            progressView = itemView.findViewById(R.id.pull_to_refresh_progress);
        }

        public View getRoot() {
            return root;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public View getProgressImage() {
            return progressImage;
        }

        public TextView getRepeatView() {
            return repeatView;
        }

        public View getProgressView() {
            return progressView;
        }
    }
}
