/*
 * Drives the message list of an ordinary mailbox folder, keyed by the folder's Long id. The
 * constructor builds a message adapter and one selection grouper that it shares with the
 * meta-threads adapter. It wraps the message adapter in a banners wrapper that carries a plate
 * adapter, then hands the message adapter and the wrapper to bindAdapters. Header info is built
 * from each message, list events come from EventFactory's messageListEvent, and clicks are
 * reported as "MailClick".
 */
package ru.pelraro.logic.folders;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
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
import ru.pelraro.ui.fragments.adapter.OutboxPositionInfoFactory;
import ru.pelraro.ui.fragments.adapter.PlateAdapter;
import ru.pelraro.ui.fragments.adapter.PositionInfoFactory;
import ru.pelraro.ui.fragments.adapter.RegularMailMessagesAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.MailsDecoration;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.utils.Locator;

public class OrdinaryFolderController extends MailItemsController<MailMessage, Long> {

    /**
     * The primary list adapter; getAdapter returns it and it is the first argument to
     * bindAdapters.
     */
    private final RegularMailMessagesAdapter messagesAdapter;
    /**
     * Not final because createBannersWrapper assigns it, and that helper runs from the constructor
     * before it is used anywhere else.
     */
    private PlateAdapter plateAdapter;

    public OrdinaryFolderController(FragmentActivity context, HeadersAccessorFragment fragment,
                                    SwipeRefreshLayout swipeRefreshLayout,
                                    OnMailItemSelectedListener onMailItemSelectedListener,
                                    OnRefreshControllerCallback<MailItemsHolder<MailMessage>> callback,
                                    EditModeController editModeController,
                                    MailBoxFolder mailBoxFolder,
                                    SnackbarHolder snackbarHolder,
                                    Activity activity) {
        // The folder id becomes this controller's Long key, matching the Long value that
        // createItemsEvent later receives.
        super(fragment, swipeRefreshLayout, callback, MailsDecoration.createNoMailsDecoration(), editModeController, mailBoxFolder.getId(), snackbarHolder, context);
        // One grouper is shared by both adapters so that selection is grouped across plain
        // messages and meta threads; it is given both adapters only at the end of the constructor,
        // once messagesAdapter exists.
        MailListSelectionGrouper listSelectionGrouper = new MailListSelectionGrouper(onMailItemSelectedListener);
        messagesAdapter = new RegularMailMessagesAdapter(getContext(), listSelectionGrouper);
        BannersAdapterWrapper adapter = createBannersWrapper(messagesAdapter, context, mailBoxFolder.getId(), activity);
        bindAdapters(messagesAdapter, adapter);
        // getMetaThreadsAdapter is already available here and inside createBannersWrapper, so the
        // base constructor must have set it up before this point.
        getMetaThreadsAdapter().setSelectionGrouper(listSelectionGrouper);
        listSelectionGrouper.setSelections(Arrays.asList(messagesAdapter, getMetaThreadsAdapter()));
    }

    @Override
    public HeaderInfo getHeaderInfo(MailMessage item) {
        return HeaderInfoBuilder.fromMessage(item);
    }

    @NotNull
    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        return messagesAdapter;
    }

    /**
     * Besides building the wrapper, this sets the plateAdapter field as a side effect, so it must
     * run before anything reads that field.
     */
    private BannersAdapterWrapper createBannersWrapper(RegularMailMessagesAdapter mailsAdapter, FragmentActivity context, long folderId, Activity activity) {
        plateAdapter = new PlateAdapter(context);
        BannersAdapterWrapper.AdapterConfiguration configuration = new BannersAdapterWrapper.AdapterConfiguration(plateAdapter);
        configuration.setStrategy(new AdmixtureFixedStrategy(0, 0));
        // The outbox gets its own position info factory, chosen by folder id; every other folder
        // uses the default PositionInfoFactory.
        PositionInfoFactory positionInfoFactory = MailBoxFolder.isOutbox(folderId) ? new OutboxPositionInfoFactory() : new PositionInfoFactory();
        BannersAdapter adapter = new BannersAdapter(getContext(), activity, folderId);
        BannersAdapterWrapper bannersAdapterWrapper = new BannersAdapterWrapper(mailsAdapter, adapter, getMetaThreadsAdapter(), positionInfoFactory, configuration);
        // The plate is registered for resume and adapter events only when the wrapper reports a
        // banners adapter; the cast relies on PlateAdapter implementing OnActivityResumedListener
        // and throws ClassCastException otherwise.
        if (bannersAdapterWrapper.getBannersAdapter() != null) {
            bannersAdapterWrapper.getEventsService().addOnActivityResumedListener((AdapterEventsService.OnActivityResumedListener) plateAdapter);
            bannersAdapterWrapper.getEventsService().addAdapterListener(plateAdapter);
        }
        return bannersAdapterWrapper;
    }

    @Override
    protected MailItemsEvent<MailMessage, Long, ?> createItemsEvent(HeadersAccessorFragment fragment, Long value) {
        // EventFactory is looked up through Locator from the context on every call rather than
        // being cached in a field.
        return Locator.from(getContext()).locate(EventFactory.class).messageListEvent(fragment, value, true);
    }

    @Override
    public String getClickEventName() {
        return "MailClick";
    }
}
