/*
 * Shows the messages of one thread, keyed by the thread's String mail thread id. The constructor
 * creates a messages adapter with an access callback tied to the error delegate and a header
 * adapter for the thread. It then builds a banners wrapper that places header rows through a
 * custom-id strategy, and passes the messages adapter and the wrapper to bindAdapters. Header info
 * for each message is tagged with the thread id, items come from messageListInThreadEvent, and
 * clicks are reported as "ThreadMailClick".
 */
package ru.pelraro.logic.folders;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.ThreadModel;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.ui.fragments.adapter.AdmixtureFixedStrategy;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.StrategyPositionConverter;
import ru.pelraro.ui.fragments.adapter.ThreadMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.ThreadMessagesHeaderAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.MailsDecoration;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.utils.Locator;

public class ThreadMessagesController extends MailItemsController<MailMessage, String> {
    private final ThreadMessagesAdapter messagesAdapter;
    private final ThreadMessagesHeaderAdapter headerAdapter;
    /**
     * Kept so getHeaderInfo can attach the same thread id to every message's header info.
     */
    private final ThreadModel thread;

    public ThreadMessagesController(HeadersAccessorFragment fragment,
                                    SwipeRefreshLayout swipeRefreshLayout,
                                    OnRefreshControllerCallback<MailItemsHolder<MailMessage>> callback,
                                    OnMailItemSelectedListener onMailItemSelectedListener,
                                    EditModeController editModeController,
                                    ThreadModel thread, SnackbarHolder snackbarHolder) {
        // The activity is taken from the fragment rather than passed in, and the thread id becomes
        // the String key received by createItemsEvent.
        super(fragment, swipeRefreshLayout, callback, MailsDecoration.createNoThreadsDecoration(), editModeController, thread.getMailThreadId(), snackbarHolder, fragment.getActivity());
        this.thread = thread;
        AccessCallBackHolder apiReaderCallBack = new AccessCallBackHolder(getErrorDelegate(), null);
        messagesAdapter = new ThreadMessagesAdapter(getContext(), onMailItemSelectedListener, apiReaderCallBack);
        headerAdapter = new ThreadMessagesHeaderAdapter(getContext(), this.thread);
        // The thread's folder id is passed into the helper parameter named profileId and from
        // there to BannersAdapter.
        BannersAdapterWrapper adapter = createBannersWrapper(messagesAdapter, headerAdapter, fragment.getActivity(), this.thread.getFolderId());
        bindAdapters(messagesAdapter, adapter);
    }

    @Override
    public HeaderInfo getHeaderInfo(MailMessage item) {
        // Builds the message's header info first and then wraps it with the thread id, so each
        // message opened from this list keeps its thread context.
        return HeaderInfoBuilder.withThreadId(HeaderInfoBuilder.fromMessage(item), thread.getMailThreadId());
    }

    @NotNull
    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        return messagesAdapter;
    }

    /**
     * Unlike the ordinary folder, the configuration here is built around the header adapter, and
     * no plate adapter or outbox-specific position factory is used.
     */
    private BannersAdapterWrapper createBannersWrapper(ThreadMessagesAdapter messagesAdapter, final ThreadMessagesHeaderAdapter headerAdapter, Activity activity, long profileId) {
        BannersAdapterWrapper.AdapterConfiguration configuration = new BannersAdapterWrapper.AdapterConfiguration(headerAdapter);
        BannersAdapterWrapper bannersAdapterWrapper = new BannersAdapterWrapper(messagesAdapter, new BannersAdapter(getContext(), activity, profileId), getMetaThreadsAdapter(), configuration);
        // Header rows get their custom id from headerAdapter.getItemId at the same position, boxed
        // to Long, so the strategy tells rows apart by their item ids.
        StrategyPositionConverter.AdapterCustomIdDecorator strategy = new StrategyPositionConverter.AdapterCustomIdDecorator(headerAdapter) {
            @Override
            public Comparable getCustomId(int position) {
                return getCustomIdForPosition(position);
            }

            public Long getCustomIdForPosition(int position) {
                return headerAdapter.getItemId(position);
            }
        };
        // The header decorator is registered with a fixed admixture strategy, and refresh is
        // called only after that registration so that it applies to the wrapper.
        bannersAdapterWrapper.addStrategy(3, strategy, new AdmixtureFixedStrategy(0, 0));
        bannersAdapterWrapper.refresh();
        return bannersAdapterWrapper;
    }

    @Override
    protected MailItemsEvent<MailMessage, String, ?> createItemsEvent(HeadersAccessorFragment fragment, String value) {
        return Locator.from(getContext()).locate(EventFactory.class).messageListInThreadEvent(fragment, value);
    }

    /**
     * Exposes the header adapter built in the constructor; the same instance is used inside the
     * banners wrapper.
     */
    public ThreadMessagesHeaderAdapter getHeaderAdapter() {
        return headerAdapter;
    }

    @Override
    public String getClickEventName() {
        return "ThreadMailClick";
    }
}
