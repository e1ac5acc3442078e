/*
 * Decides when an endless list should ask for its next page. It runs as a RecyclerView decoration:
 * each draw reads the last visible position and passes it to loadPage. Footer clicks and regaining
 * the network set forceLoad and so force a request. loadPage calls the listener's onLoadingStarted
 * when the position is within ten rows of the end and either the endless adapter's item count has
 * changed since the last request or forceLoad is set. lastItemCount and forceLoad carry that state
 * between calls.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.util.network_state.NetworkStateListener;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.NetworkUtils;

public class EndlessAdapterLoaderImpl extends RecyclerView.ItemDecoration implements View.OnClickListener, EndlessAdapter.KeepOnAppendingListener, EndlessAdapterLoader, NetworkStateListener {

    private final EndlessAdapter<?> endlessAdapter;

    private final RecyclerView.Adapter<?> contentAdapter;

    private final EndlessAdapterLoader.AdapterListener listener;

    private int lastItemCount = 0;

    private boolean loadPending = false;

    private boolean forceLoad = false;

    /**
     * Starts from the connectivity at construction and is then updated only by onStateChanged.
     */
    private boolean networkAvailable;

    public EndlessAdapterLoaderImpl(EndlessAdapter<?> endlessAdapter, RecyclerView.Adapter<?> contentAdapter, AdapterListener listener) {
        this.endlessAdapter = endlessAdapter;
        this.contentAdapter = contentAdapter;
        this.endlessAdapter.setKeepOnAppendingListener(this);
        this.endlessAdapter.setFooterClickListener(this);
        this.listener = listener;
        networkAvailable = NetworkUtils.hasInternetConnection(this.endlessAdapter.getContext());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // do not start loading while the item structure is changing
        if (!state.didStructureChange()) {
            // Assumes the RecyclerView uses a LinearLayoutManager; any other manager fails this
            // cast.
            int lastVisiblePosition = ((LinearLayoutManager) parent.getLayoutManager()).findLastVisibleItemPosition();
            loadPage(lastVisiblePosition);
        }
    }

    @Override
    public void onClick(View v) {
        if (networkAvailable) {
            forceLoad = true;
            // Passes the content count, one past the last content row. isNearEnd then holds
            // whenever the endless adapter has at most ten more rows than the content adapter, and
            // forceLoad bypasses the unchanged-count check.
            loadPage(contentAdapter.getItemCount());
        }
    }

    @Override
    public void loadPage(int lastVisiblePositionInWrappedAdapter) {
        // Once the endless adapter stops appending, no position triggers a request.
        if (!endlessAdapter.isKeepOnAppending()) {
            return;
        }
        // Positions are checked against the endless adapter, footer rows included, not against the
        // content adapter.
        if (lastVisiblePositionInWrappedAdapter >= endlessAdapter.getItemCount()) {
            throw new IndexOutOfBoundsException("lastVisiblePosition was: " + lastVisiblePositionInWrappedAdapter + ", but itemCount: " + endlessAdapter.getItemCount());
        }

        // Example: endless count 50, lastItemCount 50, position 45 gives 45+10>=50, but the count
        // is unchanged and forceLoad is clear, so nothing is requested. After a page arrives the
        // count is 80, and position 72 triggers a request.
        if (!checkEmptyAndLoad() && isNearEnd(lastVisiblePositionInWrappedAdapter) && (lastItemCount != endlessAdapter.getItemCount() || forceLoad)) {
            resetLoadState();
            listener.onLoadingStarted();
        }
    }

    /**
     * With empty content, only the first call reports onLoadingFinished and returns true, which
     * blocks the near-end request. Later calls return false while loadPending stays set, until
     * content appears and clears it.
     */
    private boolean checkEmptyAndLoad() {
        boolean isAdapterEmpty = contentAdapter.getItemCount() == 0;
        if (isAdapterEmpty && !loadPending) {
            loadPending = true;
            resetLoadState();
            listener.onLoadingFinished();
            return true;
        } else if (!isAdapterEmpty) {
            this.loadPending = false;
            return false;
        }

        return false;
    }

    private void resetLoadState() {
        // Storing the current count stops repeated draws at the same count from asking again.
        lastItemCount = endlessAdapter.getItemCount();
        forceLoad = false;
    }

    private boolean isNearEnd(int position) {
        // Ten rows is the look-ahead distance before the end.
        return position + 10 >= endlessAdapter.getItemCount();
    }

    @Override
    public void onKeepOnAppendingChanged(boolean isError) {
        // An error state forces the next near-end loadPage to request, even if the count has not
        // changed.
        this.forceLoad = isError;
    }

    @Override
    public void onStateChanged(NetworkStateReceiver.NetworkState state) {
        if (state != NetworkStateReceiver.NetworkState.NONE) {
            // Only the change from offline to online forces a load. Repeated online notifications
            // leave forceLoad alone.
            if (this.networkAvailable == false) {
                networkAvailable = true;
                forceLoad = true;
            }

        } else {
            this.networkAvailable = false;
        }

    }

}
