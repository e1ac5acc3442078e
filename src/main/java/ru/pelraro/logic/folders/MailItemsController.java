/*
 * Generic base for mail lists whose data arrives as a MailItemsHolder. The constructor registers a
 * connectivity receiver but builds no adapters: a subclass must call bindAdapters, which sets the
 * endless adapter on the list, adds the loader and prefetch decorations, and makes the loader a
 * network listener. release reverses those steps and dereferences the endless adapter, so
 * bindAdapters must have run before it.
 */
package ru.pelraro.logic.folders;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.event.MailItemsEventReceiver;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessAdapterLoaderImpl;
import ru.pelraro.ui.fragments.adapter.EndlessRegularAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.MailContentsPrefetchDecoration;
import ru.pelraro.ui.fragments.mailbox.MailsDecoration;
import ru.pelraro.ui.fragments.mailbox.OrdinaryHeadersEventReceiver;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.network_state.NetworkStateListener;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.safeutils.ContextUtil;

@LogConfig(logLevel = Level.V, logTag = "MailItemsController")
public abstract class MailItemsController<T extends MailItem<?>, ID extends Serializable> extends BaseMessagesController<T, MailItemsHolder<T>, ID> {

    private static final Log log = Log.getLog(MailItemsController.class);
    /**
     * Created right after the base constructor returns, with this controller as its target.
     */
    private MailItemsEventReceiver<MailItemsHolder<T>> eventReceiver = createEventReceiver();
    private EndlessRegularAdapter<? extends BaseMailMessagesAdapter<T, ?>> endlessAdapter;
    private MailContentsPrefetchDecoration prefetchDecoration;
    private EndlessAdapterLoaderImpl endlessAdapterLoader;
    private ActiveNetworkStateReceiver networkReceiver;

    MailItemsController(HeadersAccessorFragment fragmentWithHeaders, SwipeRefreshLayout swipeRefreshLayout,
                        OnRefreshControllerCallback<MailItemsHolder<T>> refreshCallback, MailsDecoration mailsDecoration,
                        EditModeController editModeController, ID folderId, @Nullable SnackbarHolder snackbarHolder, Context context) {
        super(fragmentWithHeaders, swipeRefreshLayout, refreshCallback, mailsDecoration, editModeController, folderId, snackbarHolder, context);
        // Created in the constructor so the receiver exists before any subclass calls
        // bindAdapters.
        networkReceiver = new ActiveNetworkStateReceiver(context);
        ContextUtil.createRequestInitiator(getContext())
                .registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
    }

    /**
     * Call once; the fields hold only the latest loader and decoration, and release removes only
     * those.
     */
    protected void bindAdapters(BaseMailMessagesAdapter<T, ?> adapter, AbstractCompositeAdapter<?> bannersAdapter) {
        endlessAdapter = new EndlessRegularAdapter<>(getContext(), bannersAdapter, adapter);
        // Passing this as the AdapterListener routes load-more requests to the base controller's
        // items event.
        endlessAdapterLoader = new EndlessAdapterLoaderImpl(endlessAdapter, adapter, this);
        prefetchDecoration = new MailContentsPrefetchDecoration(getCommonDataManager());
        getRecyclerView().setAdapter(endlessAdapter);
        getRecyclerView().addItemDecoration(endlessAdapterLoader);
        getRecyclerView().addItemDecoration(prefetchDecoration);
        // Passing false skips the current network state; the loader reacts only to later changes.
        networkReceiver.addListener(endlessAdapterLoader, false);
    }

    MailItemsEventReceiver<MailItemsHolder<T>> createEventReceiver() {
        // Package-private so subclasses in this package may override it; it runs from a field
        // initializer, before a subclass constructor body.
        return new OrdinaryHeadersEventReceiver<>(this);
    }

    @Override
    public MailItemsEventReceiver<MailItemsHolder<T>> getItemsEventReceiver() {
        return eventReceiver;
    }

    @NotNull
    @Override
    public EndlessRegularAdapter<? extends BaseMailMessagesAdapter<T, ?>> getEndlessAdapter() {
        return endlessAdapter;
    }

    @Override
    public void release() {
        super.release();
        getRecyclerView().removeItemDecoration(endlessAdapterLoader);
        getRecyclerView().removeItemDecoration(prefetchDecoration);
        // The converter is reset before the banner check; banners are refreshed only when the
        // composite is a BannersAdapterWrapper that actually holds a banners adapter.
        endlessAdapter.getAdapter().resetConverter();
        AbstractCompositeAdapter adapterWrapper = endlessAdapter.getAdapter();
        if (adapterWrapper instanceof BannersAdapterWrapper) {
            BannersAdapter abstractBannerAdapter = ((BannersAdapterWrapper) adapterWrapper).getBannersAdapter();
            if (abstractBannerAdapter != null) {
                abstractBannerAdapter.refreshBanners();
            }
        }
        // Unregisters the receiver registered in the constructor.
        ContextUtil.createRequestInitiator(getContext())
                .unregisterReceiver(networkReceiver)
                .execute();
    }

    /**
     * Stores the last known state and forwards each change to listeners in insertion order;
     * addListener with true delivers the stored state at once when one is known.
     */
    protected static class ActiveNetworkStateReceiver extends NetworkStateReceiver {

        private List<NetworkStateListener> listeners = new ArrayList<>();
        private NetworkState networkState;

        public ActiveNetworkStateReceiver(Context context) {
            super(context);
            networkState = resolveState(context, getActiveNetworkInfo(context));
        }

        @Override
        protected void onStateChanged(NetworkState networkState) {
            this.networkState = networkState;
            for (NetworkStateListener listener : listeners) {
                listener.onStateChanged(networkState);
            }
        }

        public void addListener(NetworkStateListener listener, boolean initWithCurrentState) {
            listeners.add(listener);
            if (networkState != null && initWithCurrentState) {
                listener.onStateChanged(networkState);
            }
        }
    }
}
