/*
 * Controller for the common mail list, where plain messages, threads and meta threads share one
 * RecyclerView. The constructor registers a connectivity receiver and then builds the adapter
 * chain: a CommonMailListAdapter inside a BannersAdapterWrapper that also holds plate, banner and
 * meta thread adapters, inside an EndlessRegularAdapter set on the list. The endless loader is
 * added both as an item decoration and as a network listener, and it calls back into the base
 * controller to load more pages. A shared selection grouper sums selections across the mail
 * adapter and the meta threads adapter, and release undoes the decorations, adapter state and
 * receiver registration.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.event.MailItemsEventReceiver;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.AdapterEventsService;
import ru.pelraro.ui.fragments.adapter.AdmixtureFixedStrategy;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessAdapterLoaderImpl;
import ru.pelraro.ui.fragments.adapter.EndlessRegularAdapter;
import ru.pelraro.ui.fragments.adapter.OutboxPositionInfoFactory;
import ru.pelraro.ui.fragments.adapter.PlateAdapter;
import ru.pelraro.ui.fragments.adapter.PositionInfoFactory;
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.MailContentsPrefetchDecoration;
import ru.pelraro.ui.fragments.mailbox.MailsDecoration;
import ru.pelraro.ui.fragments.mailbox.OrdinaryHeadersEventReceiver;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.util.network_state.NetworkStateListener;
import ru.pelraro.util.network_state.NetworkStateReceiver;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.ContextUtil;

public class CommonFolderController extends BaseMessagesController<MailListItem<?>, List<MailListItem<?>>, Long> {

    /**
     * Runs after the base constructor returns and before this constructor's body; the receiver is
     * bound to this controller.
     */
    private MailItemsEventReceiver<List<MailListItem<?>>> eventReceiver = createEventReceiver();
    /**
     * Declared with wildcards; getAdapter casts it to the MailListItem form the base class
     * expects.
     */
    private BaseMailMessagesAdapter<?, ?> adapter;
    private EndlessRegularAdapter<? extends BaseMailMessagesAdapter<MailListItem<?>, ?>> endlessAdapter;
    private MailContentsPrefetchDecoration prefetchDecoration;
    private EndlessAdapterLoaderImpl endlessAdapterLoader;
    private ActiveNetworkStateReceiver networkReceiver;


    public CommonFolderController(FragmentActivity fragmentWithBanners,
                                  SwipeRefreshLayout swipeRefreshLayout,
                                  OnRefreshControllerCallback<List<MailListItem<?>>> callback,
                                  OnMailItemSelectedListener emptyChoiceListener,
                                  HeadersAccessorFragment fragment,
                                  EditModeController editModeController,
                                  MailBoxFolder folder,
                                  @Nullable SnackbarHolder holder,
                                  Activity activity) {
        // Uses the no-mails decoration and the folder's id, which later becomes the key passed to
        // createItemsEvent.
        super(fragment, swipeRefreshLayout, callback, MailsDecoration.createNoMailsDecoration(),
                editModeController, folder.getId(), holder, activity);
        // Must be created before setupAdapters, because bindAdapters adds the endless loader as a
        // listener on this receiver.
        networkReceiver = new ActiveNetworkStateReceiver(activity);
        // Registered for CONNECTIVITY_ACTION broadcasts; release unregisters it through the same
        // initiator helper.
        ContextUtil.createRequestInitiator(getContext())
                .registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
        setupAdapters(emptyChoiceListener, folder, fragmentWithBanners, activity);
    }

    private void setupAdapters(OnMailItemSelectedListener emptyChoiceListener, MailBoxFolder folder,
                               FragmentActivity fragmentWithBanners, Activity activityForGiftDecoration) {
        // One grouper is shared by the mail list adapter and the meta threads adapter, so the
        // outer listener sees a single combined selection count.
        MailListSelectionGrouper mailListAndMetaMailsSelectionGrouper = new MailListSelectionGrouper(emptyChoiceListener);
        // This MetaThreadActions instance is separate from the one the base constructor gave the
        // meta threads adapter, so each keeps its own show and hide flags.
        adapter = new CommonMailListAdapter(getContext(), mailListAndMetaMailsSelectionGrouper, new MetaThreadActions());
        // adapter must already be assigned here, because createIdDecorator captures it and the
        // decorator later reads it.
        BannersAdapterWrapper bannersAdapter = createBannersWrapper(adapter, fragmentWithBanners, folder.getId(), activityForGiftDecoration);
        bindAdapters((BaseMailMessagesAdapter<MailListItem<?>, ?>) adapter, bannersAdapter);

        getMetaThreadsAdapter().setSelectionListener(mailListAndMetaMailsSelectionGrouper);
        // Both entries must implement ItemsSelection; the grouper sums them, so their order does
        // not affect the total.
        mailListAndMetaMailsSelectionGrouper.setSelections(Arrays.asList(new ItemsSelection[]{adapter, getMetaThreadsAdapter()}));
    }

    /**
     * Builds the composite that places banners, plates and meta threads among the mail list
     * positions.
     */
    private BannersAdapterWrapper createBannersWrapper(BaseMailMessagesAdapter adapter, FragmentActivity hostFragment, long folderId, Activity activityForGiftDecoration) {
        final PlateAdapter plateAdapter = new PlateAdapter(hostFragment);

        BannersAdapterWrapper.AdapterConfiguration adapterConfiguration = new BannersAdapterWrapper.AdapterConfiguration
                (plateAdapter);

        adapterConfiguration.setStrategy(new AdmixtureFixedStrategy(0, 0));

        PositionInfoFactory positionInfoFactory;
        // Outbox folders use their own position factory; every other folder uses the default one.
        if (MailBoxFolder.isOutbox(folderId)) {
            positionInfoFactory = new OutboxPositionInfoFactory();
        } else {
            positionInfoFactory = new PositionInfoFactory();
        }

        BannersAdapterWrapper bannersAdapter = new BannersAdapterWrapper(adapter, createIdDecorator(), new BannersAdapter(getContext(), activityForGiftDecoration, folderId), getMetaThreadsAdapter(), positionInfoFactory, adapterConfiguration);
        // The plate adapter is hooked to activity-resume and adapter events only when the wrapper
        // exposes an events service; the cast requires PlateAdapter to implement
        // OnActivityResumedListener.
        if (bannersAdapter.getEventsService() != null) {
            bannersAdapter.getEventsService().addOnActivityResumedListener((AdapterEventsService.OnActivityResumedListener) plateAdapter);
            bannersAdapter.getEventsService().addAdapterListener(plateAdapter);
        }
        return bannersAdapter;
    }

    private MailItemsEventReceiver<List<MailListItem<?>>> createEventReceiver() {
        return new OrdinaryHeadersEventReceiver<>(this);
    }

    @Override
    public MailItemsEventReceiver<List<MailListItem<?>>> getItemsEventReceiver() {
        return eventReceiver;
    }

    @NotNull
    @Override
    public BaseMailMessagesAdapter<MailListItem<?>, ?> getAdapter() {
        return (BaseMailMessagesAdapter<MailListItem<?>, ?>) adapter;
    }

    @NotNull
    @Override
    public EndlessRegularAdapter<? extends BaseMailMessagesAdapter<MailListItem<?>, ?>> getEndlessAdapter() {
        return endlessAdapter;
    }

    @Override
    public HeaderInfo getHeaderInfo(MailListItem t) {
        if (t instanceof MailMessage) {
            return HeaderInfoBuilder.commonFromMessage((MailMessage) t);
        } else if (t instanceof MailThreadRepresentation) {
            return HeaderInfoBuilder.commonFromThread((MailThreadRepresentation) t);
        }
        return null;
    }

    @Override
    protected MailItemsEvent<MailListItem<?>, Long, ?> createItemsEvent(HeadersAccessorFragment fragmentWithHeaders, Long folderId) {
        // Obtains the EventFactory through the Locator for this context; the event is tied to the
        // headers fragment and this folder's id.
        return Locator.from(getContext()).locate(EventFactory.class).commonMailListEvent(fragmentWithHeaders, folderId, true);
    }

    @Override
    public void release() {
        // Base release runs first to drop the mails decoration, then the loader and prefetch
        // decorations from bindAdapters are removed. The cast below holds because setupAdapters
        // always passes a BannersAdapterWrapper into bindAdapters. The network receiver is
        // unregistered last.
        super.release();
        getRecyclerView().removeItemDecoration(endlessAdapterLoader);
        getRecyclerView().removeItemDecoration(prefetchDecoration);
        ((BannersAdapterWrapper) endlessAdapter.getAdapter()).refresh();
        endlessAdapter.getAdapter().resetConverter();
        ContextUtil.createRequestInitiator(getContext())
                .unregisterReceiver(networkReceiver)
                .execute();
    }

    private void bindAdapters(BaseMailMessagesAdapter<MailListItem<?>, ?> adapter, AbstractCompositeAdapter<?> bannersAdapter) {
        // The endless adapter displays the banner composite while keeping the plain mail adapter
        // for paging.
        endlessAdapter = new EndlessRegularAdapter<>(getContext(), bannersAdapter, adapter);
        // Passing this makes the loader call onLoadingStarted and onLoadingFinished in the base
        // controller, which forward to the items event.
        endlessAdapterLoader = new EndlessAdapterLoaderImpl(endlessAdapter, adapter, this);
        prefetchDecoration = new MailContentsPrefetchDecoration(getCommonDataManager());
        getRecyclerView().setAdapter(endlessAdapter);
        getRecyclerView().addItemDecoration(endlessAdapterLoader);
        getRecyclerView().addItemDecoration(prefetchDecoration);
        // false means the loader hears only later connectivity changes, not the state already
        // known.
        networkReceiver.addListener(endlessAdapterLoader, false);
    }

    private StrategyPositionConverter.AdapterCustomIdDecorator createIdDecorator() {
        // Supplies an id per position of the mail adapter: the message id for a message, or the
        // last message id for a thread or meta thread.
        return new StrategyPositionConverter.AdapterCustomIdDecorator(adapter) {
            @Override
            public Comparable getCustomId(int position) {
                return getCustomIdForPosition(position);
            }

            public String getCustomIdForPosition(int position) {
                // Reads through getAdapter rather than the captured field, which requires the mail
                // adapter to be a CommonMailListAdapter. Any other item type yields an empty
                // string.
                CommonMailListAdapter adapter = (CommonMailListAdapter) getAdapter();
                MailListItem item = adapter.getItem(position);
                if (item instanceof MailMessage) {
                    return ((MailMessage) item).getId();
                } else if (item instanceof MailThreadRepresentation) {
                    return ((MailThreadRepresentation) item).getLastMessageId();
                } else if (item instanceof MetaThread) {
                    return ((MetaThread) item).getLastMessageId();
                }
                return "";
            }
        };
    }

    @Override
    public String getClickEventName() {
        return "CommonMailClick";
    }

    /**
     * Keeps the last known network state and forwards each change to its listeners in the order
     * they were added.
     */
    private static class ActiveNetworkStateReceiver extends NetworkStateReceiver {

        private List<NetworkStateListener> listeners = new ArrayList<>();
        private NetworkState networkState;

        public ActiveNetworkStateReceiver(Context context) {
            super(context);
            // Seeds the state from the active network at construction, so a later addListener call
            // with initWithCurrentState true has a state to deliver.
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
            // Adding the same listener twice makes it receive each change twice; this class has no
            // way to remove a listener.
            listeners.add(listener);
            if (networkState != null && initWithCurrentState) {
                listener.onStateChanged(networkState);
            }
        }
    }
}
