/*
 * Drives a message list produced by a MailboxSearch, with the search itself as the controller's
 * key. The constructor builds a search adapter with an access callback tied to the error delegate.
 * It wraps that adapter through the overridable createBannersWrapper, which runs during
 * construction, and binds both. Events go to a SearchHeadersEventReceiver, and loading starts only
 * when the search has text.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;
import android.text.TextUtils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.event.MailItemsEventReceiver;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.SearchMailMessagesAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.MailsDecoration;
import ru.pelraro.ui.fragments.mailbox.SearchHeadersEventReceiver;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.utils.Locator;

public class VirtualFolderController extends MailItemsController<MailMessage, MailboxSearch> {
    /**
     * Kept for startListening, which checks its text, and for getHeaderInfo, which passes it to
     * fromSearch.
     */
    private final MailboxSearch search;
    private final SearchMailMessagesAdapter adapter;

    public VirtualFolderController(HeadersAccessorFragment fragment,
                                   SwipeRefreshLayout swipeRefreshLayout,
                                   OnRefreshControllerCallback<MailItemsHolder<MailMessage>> callback,
                                   OnMailItemSelectedListener itemSelectedListener,
                                   MailsDecoration decorator,
                                   MailboxSearch search, EditModeController editModeController, SnackbarHolder snackbarHolder,
                                   long profileId) {
        // The search object is also passed up as the key, so createItemsEvent receives it back as
        // its value.
        super(fragment, swipeRefreshLayout, callback, decorator, editModeController, search, snackbarHolder, fragment.getActivity());
        this.search = search;
        AccessCallBackHolder apiReaderCallBack = new AccessCallBackHolder(getErrorDelegate(), null);
        adapter = new SearchMailMessagesAdapter(getContext(), itemSelectedListener, apiReaderCallBack);
        // createBannersWrapper is called here, inside the constructor, so a subclass override runs
        // before that subclass's own fields are assigned.
        bindAdapters(adapter, createBannersWrapper(adapter, fragment.getActivity(), profileId));
    }

    protected BannersAdapterWrapper createBannersWrapper(SearchMailMessagesAdapter adapter, Activity activity, long profileId) {
        // The default wrapper includes banners for the given profile and the meta-threads adapter;
        // SearchController replaces it with one holding only the search adapter.
        return new BannersAdapterWrapper(adapter, new BannersAdapter(getContext(), activity, profileId), getMetaThreadsAdapter());
    }

    @Override
    MailItemsEventReceiver<MailItemsHolder<MailMessage>> createEventReceiver() {
        return new SearchHeadersEventReceiver<>(this);
    }

    @Override
    public void startListening() {
        // TextUtils.isEmpty is true for null or "", so in that case nothing is loaded and the base
        // listener is never started; the endless adapter is only told to stop appending, which
        // avoids asking for more pages of an empty search.
        if (!TextUtils.isEmpty(search.getSearchText())) {
            // Refreshing starts before the base class begins listening, so the refresh state is
            // already set when results arrive.
            startRefreshing();
            super.startListening();
        } else {
            getEndlessAdapter().setKeepOnAppending(false);
        }
    }

    @Override
    protected MailItemsEvent<MailMessage, MailboxSearch, ?> createItemsEvent(HeadersAccessorFragment fragment, MailboxSearch value) {
        return Locator.from(getContext()).locate(EventFactory.class).searchMessagesEvent(fragment, value, true);
    }

    @NotNull
    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        return adapter;
    }

    @Override
    public HeaderInfo getHeaderInfo(MailMessage item) {
        // The message's header info is extended with the search and the meta-thread click flag,
        // false here and true in SearchController.
        return HeaderInfoBuilder.fromSearch(HeaderInfoBuilder.fromMessage(item), search, logMetaThreadClick());
    }

    @Override
    public String getClickEventName() {
        return "MailClick";
    }

    /**
     * Hook for subclasses; its value only reaches HeaderInfoBuilder.fromSearch through
     * getHeaderInfo.
     */
    protected boolean logMetaThreadClick() {
        return false;
    }

}
