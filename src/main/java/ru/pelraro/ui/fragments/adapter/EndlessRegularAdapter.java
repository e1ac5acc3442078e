/*
 * Endless adapter over a composite mail adapter whose footer row, view type 0, is either a loading
 * spinner or an error block with a retry view. The error flag also keeps the footer present
 * through isKeepOnAppending. setError tells the RecyclerView whether the footer row was rebound,
 * inserted or removed. The footer is bound both in onBindViewHolder and on window attach, so its
 * state follows the error flag and the current connectivity.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logTag = "EndlessRegularAdapter", logLevel = Level.V)
public class EndlessRegularAdapter<T extends BaseMailMessagesAdapter<?, ?>> extends EndlessWrapperAdapter<T> {

    private static final Log log = Log.getLog(EndlessRegularAdapter.class);

    private T mailAdapter;
    /**
     * Adds to the parent's keep-on-appending state, so an error shows a footer even when no more
     * pages would load.
     */
    private boolean hasError;

    public EndlessRegularAdapter(Context context, AbstractCompositeAdapter<?> wrapper, T mailAdapter) {
        super(context, wrapper);
        this.mailAdapter = mailAdapter;
    }

    public void setError(boolean hasError) {
        if (this.hasError != hasError) {
            // The index is taken before the flag changes, because the flag can add or remove the
            // footer row and so change getItemCount.
            int lastElementIndex = getItemCount() - 1;
            this.hasError = hasError;

            log.d("isError " + hasError);
            logItemTypes();

            if (getItemCount() > 0) {
                // The footer already exists whatever the error flag is, so only its content is
                // rebound.
                if (super.isKeepOnAppending()) {
                    log.d("notifyItemChanged");
                    notifyItemChanged(lastElementIndex);
                } else {
                    // Example: 20 rows before the error, so lastElementIndex is 19 and the new
                    // footer is inserted at 20. Clearing the error removes row 19.
                    if (this.hasError) {
                        log.d("notifyItemInserted");
                        notifyItemInserted(lastElementIndex + 1);
                    } else {
                        log.d("notifyItemRemoved");
                        notifyItemRemoved(lastElementIndex);
                    }
                }
            }
        }
    }

    public void logItemTypes() {
        log.d("size " + getItemCount());
        for (int i = 0; i < getItemCount(); i++) {
            log.d(" Type: " + getItemViewType(i));
        }
    }

    @Override
    protected boolean isKeepOnAppending() {
        return hasError || super.isKeepOnAppending();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 0 is this adapter's footer, so its holder is cast to PendingHolder; all other rows
        // go to the parent.
        if (holder.getItemViewType() == 0) {
            bindPendingHolder((PendingHolder) holder);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    protected void bindPendingHolder(PendingHolder holder) {
        Context context = holder.itemView.getContext();
        // Retry taps go to the footer click listener, which in the loader forces a page request
        // when online.
        holder.getRepeatView().setOnClickListener(getFooterClickListener());
        // Any font scale above 1 shrinks both texts to 10sp, so the footer text stays small.
        if (hasLargeFont(context)) {
            holder.getRepeatView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
            holder.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
        }
        // Connectivity is read at each bind, so going offline alone shows the error block without
        // setError.
        boolean showErrorState = isErrorOrOffline(context);
        if (showErrorState) {
            showErrorState(holder);
        } else {
            showLoadingState(holder);
        }
    }

    private boolean isErrorOrOffline(Context context) {
        return hasError || !NetworkUtils.hasInternetConnection(context);
    }

    private void showLoadingState(PendingHolder holder) {
        // The loading state hides the error views and uses a transparent background. The error
        // state shows them on the secondary background.
        int backgroundColor = ContextCompat.getColor(getContext(), android.R.color.transparent);
        holder.getRoot().setBackgroundColor(backgroundColor);
        holder.getProgressImage().setVisibility(View.GONE);
        holder.getTitleView().setVisibility(View.GONE);
        holder.getRepeatView().setVisibility(View.GONE);
        holder.getProgressView().setVisibility(View.VISIBLE);
    }

    private void showErrorState(PendingHolder holder) {
        int backgroundColor = ContextCompat.getColor(getContext(), R.color.color_bg_secondary);
        holder.getRoot().setBackgroundColor(backgroundColor);
        holder.getProgressImage().setVisibility(View.VISIBLE);
        holder.getTitleView().setVisibility(View.VISIBLE);
        holder.getRepeatView().setVisibility(View.VISIBLE);
        holder.getProgressView().setVisibility(View.GONE);
    }

    private boolean hasLargeFont(Context context) {
        return context.getResources().getConfiguration().fontScale > 1;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        if (viewType == 0) {
            // Rebinding on attach refreshes a footer that is reattached without a new bind, so it
            // never keeps an outdated error or loading state.
            bindPendingHolder((PendingHolder) holder);
        } else {
            super.onViewAttachedToWindow(holder);
        }
    }

    @Override
    protected WrapperObserver createWrapperObserver() {
        return new WrapperObserver();
    }

    @Override
    protected View createPendingView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.additional_loading_layout, parent, false);
    }

    public T getMailAdapter() {
        return mailAdapter;
    }
}
