/*
 * Passes mail-list events from the list logic to the messages controller that owns the on-screen
 * list. Refresh outcomes set the decoration's search banner, its IMAP-activation flag and the
 * endless adapter's error flag. Loading flags toggle the refresh indicator and append mode. Loaded
 * items, list state and total counts go to the controller's refresh callback. When refreshing
 * ends, the pull-to-refresh and register-account performance traces are stopped. The first batch
 * of items in an empty list is also reported to the wrapped adapter's events service.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.event.MailItemsEventReceiver;
import ru.pelraro.logic.folders.BaseMessagesController;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.AdapterEventsService;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.reporter.ErrorReporter;

/**
 * T is the list item type the controller holds; V is the batch type delivered in onItemsLoaded and
 * passed unchanged to the refresh callback.
 */
public class OrdinaryHeadersEventReceiver<T extends MailListItem<?>, V> implements MailItemsEventReceiver<V> {

    private static final Log log = Log.getLog(OrdinaryHeadersEventReceiver.class);
    private final BaseMessagesController<T, V, ?> controller;

    public OrdinaryHeadersEventReceiver(BaseMessagesController<T, V, ?> controller) {
        this.controller = controller;
    }

    @Override
    public void onRefreshed(RefreshResult status) {
        // Every branch except IMAP_ACTIVATION_IN_PROGRESS turns IMAP activation off. Only
        // ERROR_CAN_RETRY sets the adapter error flag to true; every other branch clears it. A
        // status not listed here changes nothing, because the switch has no default.
        switch (status) {
            case SUCCESS:
                controller.getMailsDecoration().setImapActivation(false);
                controller.getMailsDecoration().onSearchResultsLoaded();
                controller.getEndlessAdapter().setError(false);
                break;
            case ERROR_NO_NETWORK:
                controller.getMailsDecoration().setImapActivation(false);
                controller.getMailsDecoration().showSearchNoConnection();
                controller.getEndlessAdapter().setError(false);
                break;
            case ERROR_CAN_RETRY:
                controller.getMailsDecoration().setImapActivation(false);
                controller.getMailsDecoration().showSearchConnectionError();
                controller.getEndlessAdapter().setError(true);
                break;
            case ERROR_UNEXPECTED:
                controller.getMailsDecoration().setImapActivation(false);
                controller.getMailsDecoration().showSearchConnectionError();
                controller.getEndlessAdapter().setError(false);
                break;
            case IMAP_ACTIVATION_IN_PROGRESS:
                controller.getMailsDecoration().setImapActivation(true);
                controller.getMailsDecoration().onSearchResultsLoaded();
                controller.getEndlessAdapter().setError(false);
                break;
        }
    }

    @Override
    public void onRefreshingChanged(boolean loading) {
        if (loading) {
            controller.startRefreshing();
        } else {
            controller.stopRefreshing();
            // stop() on each trace ends whatever is registered under that key and removes the key,
            // so the next get call builds fresh traces; with tracing disabled both calls reach the
            // shared stub and do nothing.
            PerformanceMonitor monitor = PerformanceMonitor.fromContext(controller.getContext());
            monitor.getPullToRefreshTrace().stop();
            monitor.getRegisterAccountTrace().stop();
        }
    }

    @Override
    public void onCleared() {
        // The message comes from app resources on each call, so it follows the current locale; it
        // is shown as an error through the controller's snackbar holder.
        final String message = controller.getContext().getString(com.my.mail.R.string.checknew_completed_with_error);
        ErrorReporter.getInstance(controller.getContext())
                .error()
                .withHolder(controller.getSnackbarHolder())
                .withMessage(message)
                .show();
    }

    @Override
    public void onItemsLoaded(V items, int mailsAtFolderCount) {
        // The count is read before onDataLoaded, because onDataLoaded may change the adapter's count.
        int oldCount = controller.getAdapter().getItemCount();
        controller.getRefreshCallback().onDataLoaded(items);
        // The service is notified only on the change from an empty list to a non-empty folder:
        // oldCount 0 with 5 mails in the folder notifies, while oldCount 3 or a folder count of 0
        // does not.
        if (oldCount == 0 && mailsAtFolderCount > 0) {
            notifyAdapterService();
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // While loading is true the endless adapter keeps appending further pages; false stops it.
        controller.getEndlessAdapter().setKeepOnAppending(loading);
    }

    @Override
    public void onStateChanged(MailItemListState state) {
        controller.getRefreshCallback().onStateChanged(state);
        // Decoration is disabled whenever the new state is empty, and enabled again as soon as it
        // is not.
        controller.getMailsDecoration().setDecorationEnabled(!state.isEmpty());
    }

    @Override
    public void onTotalCount(long count) {
        controller.getRefreshCallback().onLastUpdate(count);
    }

    private void notifyAdapterService() {
        // Both casts assume these concrete types; any other adapter or service type throws
        // ClassCastException. A null service is skipped.
        AbstractCompositeAdapter adapter = (AbstractCompositeAdapter) controller.getEndlessAdapter().getWrappedAdapter();
        AdapterEventsService service = (AdapterEventsService) adapter.getEventsService();
        if (service != null) {
            service.onFirstItemsLoaded();
        }
    }
}
