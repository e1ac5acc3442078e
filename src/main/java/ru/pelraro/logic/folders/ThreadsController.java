/*
 * Drives a folder shown as a list of threads, keyed by the folder's Long id. The constructor
 * builds a threads adapter and one selection grouper shared with the meta-threads adapter. It
 * wraps the threads adapter in a banners wrapper with a plate adapter and an id decorator that
 * identifies each thread by its last message id, then passes the threads adapter and the wrapper
 * to bindAdapters. Header info comes from each thread, items from threadRepresentationListEvent,
 * and clicks are reported as "ThreadClick".
 */
package ru.pelraro.logic.folders;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.ui.fragments.adapter.AdapterEventsService;
import ru.pelraro.ui.fragments.adapter.AdmixtureFixedStrategy;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.PlateAdapter;
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.ui.fragments.adapter.ThreadsAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.MailsDecoration;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.utils.Locator;

public class ThreadsController extends MailItemsController<MailThreadRepresentation, Long> {

    private final ThreadsAdapter threadsAdapter;
    /**
     * Created in the constructor and registered for wrapper events only when the wrapper has a
     * banners adapter.
     */
    private PlateAdapter plateAdapter;

    public ThreadsController(HeadersAccessorFragment fragment, SwipeRefreshLayout swipeRefreshLayout,
                             OnMailItemSelectedListener onMailItemSelectedListener,
                             OnRefreshControllerCallback<MailItemsHolder<MailThreadRepresentation>> callback,
                             EditModeController editModeController,
                             MailBoxFolder mailBoxFolder, SnackbarHolder snackbarHolder) {
        super(fragment, swipeRefreshLayout, callback, MailsDecoration.createNoFolderThreadsDecoration(), editModeController, mailBoxFolder.getId(), snackbarHolder, fragment.getActivity());
        // The same grouper goes to the threads adapter now and to the meta-threads adapter after
        // binding, so one selection spans both lists.
        MailListSelectionGrouper selectionGrouper = new MailListSelectionGrouper(onMailItemSelectedListener);
        threadsAdapter = new ThreadsAdapter(getContext(), selectionGrouper);
        plateAdapter = new PlateAdapter(fragment.getActivity());
        BannersAdapterWrapper.AdapterConfiguration configuration = new BannersAdapterWrapper.AdapterConfiguration(plateAdapter);
        configuration.setStrategy(new AdmixtureFixedStrategy(0, 0));
        BannersAdapter adapter = new BannersAdapter(getContext(), fragment.getActivity(), mailBoxFolder.getId());
        // Unlike OrdinaryFolderController, the wrapper also gets an id decorator, so it identifies
        // thread rows by custom id rather than by position alone.
        BannersAdapterWrapper wrap = new BannersAdapterWrapper(threadsAdapter, createIdDecorator(threadsAdapter),
                adapter, getMetaThreadsAdapter(), configuration);
        // The plate listeners are added only when a banners adapter exists, and the cast assumes
        // PlateAdapter implements OnActivityResumedListener.
        if (wrap.getBannersAdapter() != null) {
            wrap.getEventsService().addOnActivityResumedListener((AdapterEventsService.OnActivityResumedListener) plateAdapter);
            wrap.getEventsService().addAdapterListener(plateAdapter);
        }
        bindAdapters(threadsAdapter, wrap);
        getMetaThreadsAdapter().setSelectionGrouper(selectionGrouper);
        // setSelections comes last because it needs both adapters, and threadsAdapter is only
        // assigned above.
        selectionGrouper.setSelections(Arrays.asList(threadsAdapter, getMetaThreadsAdapter()));
    }

    /**
     * The custom id for a position is the last message id of the thread at that position. The item
     * is cast to MailThreadRepresentation, so the position must be in range and hold that type.
     */
    private StrategyPositionConverter.AdapterCustomIdDecorator createIdDecorator(final ThreadsAdapter threadsAdapter) {
        return new StrategyPositionConverter.AdapterCustomIdDecorator(threadsAdapter) {
            @Override
            public Comparable getCustomId(int position) {
                return getCustomIdForPosition(position);
            }

            public String getCustomIdForPosition(int position) {
                return ((MailThreadRepresentation) threadsAdapter.getItem(position)).getLastMessageId();
            }
        };
    }

    @Override
    public HeaderInfo getHeaderInfo(MailThreadRepresentation item) {
        return HeaderInfoBuilder.fromThread(item);
    }

    @NotNull
    @Override
    public BaseMailMessagesAdapter<MailThreadRepresentation, ?> getAdapter() {
        return threadsAdapter;
    }

    @Override
    protected MailItemsEvent<MailThreadRepresentation, Long, ?> createItemsEvent(HeadersAccessorFragment fragment, Long value) {
        return Locator.from(getContext()).locate(EventFactory.class).threadRepresentationListEvent(fragment, value);
    }

    @Override
    public String getClickEventName() {
        return "ThreadClick";
    }
}
