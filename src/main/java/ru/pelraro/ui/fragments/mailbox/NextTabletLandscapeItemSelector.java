package ru.pelraro.ui.fragments.mailbox;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.MailMessageId;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.folders.BaseMessagesController;
import ru.pelraro.logic.header.HeaderInfo;

/**
 * Picks the header to open next after the current one leaves the list.
 */
class NextTabletLandscapeItemSelector {

    private BaseMessagesController<?, ?, ?> messagesController;

    NextTabletLandscapeItemSelector(BaseMessagesController<?, ?, ?> messagesController) {
        this.messagesController = messagesController;
    }

    /**
     * Searches forward through the adapter items and returns the item to select next, or null if not found.
     *
     * The list of items are in descending order - newest first, oldest last.
     *
     * @param existingMessage Message to search the next item from
     * @param editorFactory used to skip headers that are being edited
     * @return the next header or null if not found
     */
    HeaderInfo findNextInfo(HeaderInfo existingMessage, EditorFactory editorFactory) {
        // Binary search requires this list to be sorted newest-first by message id; the reversed
        // comparator below matches that order.
        List<MailItem> itemsByType = messagesController.getAdapter().getItemsOfType(MailItem.class);
        int found = Collections.binarySearch(itemsByType, existingMessage, new Comparator<MailMessageId>() {
            @Override
            public int compare(MailMessageId object1, MailMessageId object2) {
                // swap objects as we need to sort in reverse order
                return object2.getMailMessageId().compareTo(object1.getMailMessageId());
            }
        });
        if (found >= 0) { // the message is present - select the next following item that is not being edited
            // When the found item is the last one, or all later items are being edited, the method
            // returns null.
            boolean last = (found >= itemsByType.size() - 1);
            if (!last) {
                for (int i = found + 1; i < itemsByType.size(); i++) {
                    HeaderInfo nextInfo = toHeaderInfo(messagesController, itemsByType.get(i));
                    if (!editorFactory.isHeaderEdited(nextInfo)) {
                        return nextInfo;
                    }
                }
            }
        } else {
            // ~found recovers the insertion point; for example, a result of -3 gives index 2. That
            // slot now holds the item that followed the missing message.
            int oldIndex = ~found;
            // the message is not in the list any more, take the item at its insertion point
            // if there is one, else return null
            boolean last = (oldIndex > itemsByType.size() - 1);
            if (!last) {
                // Unlike the found branch, this item is not checked for being edited.
                return toHeaderInfo(messagesController, itemsByType.get(oldIndex));
            }
        }
        return null;
    }

    private <T extends MailListItem<?>> HeaderInfo toHeaderInfo(BaseMessagesController<T, ?, ?> controller, MailItem<?> mailItem) {
        // Unchecked cast; the adapter items must be the controller's item type.
        return controller.getHeaderInfo((T) mailItem);
    }

}
