/*
 * Base class for fragments that feed mail items from a loading event into the read screen's
 * endless list. A subclass supplies the event through createEvent, and initEvent stores it; until
 * then, refresh and load-more requests are ignored. The endless adapter's callbacks drive paging:
 * starting a load asks the event for items after those already shown, loaded items go to
 * applyItems, and the loading flag controls whether the list keeps appending. onDestroy detaches
 * the event from the accessor component and drops it, which turns later callbacks into no-ops.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.event.MailItemsEventReceiver;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.AdapterEventsService;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessAdapterLoader;
import ru.pelraro.ui.fragments.adapter.EndlessRegularAdapter;
import ru.pelraro.ui.readmail.ReadActivity;

public abstract class ReadMailsAccessorFragment<T extends MailListItem<?>, ID extends Serializable, V> extends HeadersAccessorFragment
        implements MailItemsEventReceiver<V>, EndlessAdapterLoader.AdapterListener {
    /**
     * Null before initEvent and after onDestroy; every method that uses it checks for null first.
     */
    @Nullable
    private MailItemsEvent<T, ID, V> itemsEvent;

    /**
     * Returns getSelf() rather than this, so a subclass that overrides getSelf also changes the
     * receiver reported here.
     */
    @Override
    public MailItemsEventReceiver getEventReceiver() {
        return getSelf();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onTotalCount(long l) {
    }

    @Override
    public void onStateChanged(MailItemListState state) {
    }

    @Override
    public void onRefreshed(RefreshResult result) {
    }

    public void refreshItems() {
        if (itemsEvent != null) {
            itemsEvent.refresh();
        }
    }

    @NotNull
    protected abstract BaseMailMessagesAdapter<T, ?> getAdapter();

    @Override
    public void onRefreshingChanged(boolean refreshing) {
    }

    protected abstract MailItemsEvent<T, ID, V> createEvent();

    public void initEvent() {
        itemsEvent = createEvent();
    }

    @Override
    public void onLoadingStarted() {
        if (itemsEvent != null) {
            // The current item count is the load offset. For example, with 20 messages already in
            // the adapter, the next request starts at index 20.
            int index = getAdapter().getItemCount();
            itemsEvent.loadMore(index);
        }
    }

    @Override
    public void onLoadingFinished() {
        if (itemsEvent != null) {
            itemsEvent.loadMore(0);
        }
    }

    protected abstract void applyItems(V items);

    public ReadMailsAccessorFragment<T, ID, V> getSelf() {
        return this;
    }

    @Override
    public void onDestroy() {
        detachEvent();
        super.onDestroy();
    }

    @NotNull
    protected EndlessRegularAdapter<BaseMailMessagesAdapter<?, ?>> getEndlessAdapter() {
        // The hosting activity must be a ReadActivity; any other host makes this cast throw
        // ClassCastException.
        return ((ReadActivity) getActivity()).getAdapter().getRegularAdapter();
    }

    @Override
    public void onItemsLoaded(V items, int index) {
        // The count is read before applyItems so it reflects the list as it was. For example, an
        // empty adapter that receives items for index 5 triggers resetAdapterEvents, while items
        // for index 0, or items arriving into a non-empty adapter, do not.
        int previousSize = getAdapter().getItemCount();
        applyItems(items);
        // the adapter was empty while items arrived for a non-zero position
        if (previousSize == 0 && index > 0) {
            resetAdapterEvents();
        }
    }

    public void resetAdapterEvents() {
        // The endless adapter must wrap an AbstractCompositeAdapter whose extra data is an
        // AdapterEventsService or null; when the extra data is null, nothing is reset.
        AdapterEventsService service = (AdapterEventsService) ((AbstractCompositeAdapter) getEndlessAdapter().getAdapter())
                .getExtraData();
        if (service != null) {
            service.reset();
        }
    }

    private void detachEvent() {
        if (itemsEvent != null) {
            // The event is cast to Detachable, so every event returned by createEvent must
            // implement that interface or this throws during onDestroy.
            getAccessorComponent().detach((Detachable) itemsEvent);
            // Clearing the field makes any later refresh or loading callbacks do nothing, instead
            // of reaching a detached event.
            itemsEvent = null;
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        getEndlessAdapter().setKeepOnAppending(loading);
    }
}
