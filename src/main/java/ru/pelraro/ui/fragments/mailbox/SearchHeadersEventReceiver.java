/*
 * Header receiver for search results that adds search-specific steps around the ordinary handling.
 * When items load, it turns the list decoration on only if there are results and re-enables swipe
 * to refresh. When access is requested, it starts the refresh and shows the search loading
 * decoration.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.folders.BaseMessagesController;

public class SearchHeadersEventReceiver<T extends MailItem<?>, V> extends OrdinaryHeadersEventReceiver<T, V> implements AccessEventReceiver {

    private BaseMessagesController<T, V, ?> messagesController;

    public SearchHeadersEventReceiver(BaseMessagesController<T, V, ?> messagesController) {
        super(messagesController);
        this.messagesController = messagesController;
    }

    @Override
    public void onItemsLoaded(V param, int mailsTotal) {
        // For example, a mailsTotal of 0 or below turns the decoration off, and 3 turns it on;
        // this happens before the superclass handles the loaded items.
        messagesController.getMailsDecoration().setDecorationEnabled(!(mailsTotal <= 0));
        super.onItemsLoaded(param, mailsTotal);
        // Swipe to refresh is turned back on only after the superclass has processed the items.
        messagesController.getSwipeRefreshLayout().setEnabled(true);
    }

    @Override
    public void onAccessEvent() {
        messagesController.startRefreshing();
        messagesController.getMailsDecoration().showSearchLoading();
    }
}
