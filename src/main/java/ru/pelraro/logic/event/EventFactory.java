/*
 * Defines how the mail list, search, counter, folder, header info and representation events are
 * created. Each method takes the fragment, dialog or core that will own the event, plus the inputs
 * that event needs. The generic methods require the owner to be both an access fragment or dialog
 * and that event's Receiver, so results can be delivered to it directly.
 */
package ru.pelraro.logic.event;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragmentCore;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;

public interface EventFactory {
    MessageListEvent messageListEvent(HeadersAccessorFragment fragment, Long mailboxId,
                                      boolean allowMetaThreads);
    /**
     * Threads are identified by a String id, while the list events beside it take a Long mailbox
     * id.
     */
    MessageListInThreadEvent messageListInThreadEvent(HeadersAccessorFragment fragment,
                                                      String threadId);
    ThreadRepresentationListEvent threadRepresentationListEvent(HeadersAccessorFragment fragment,
                                                                Long mailboxId);
    CommonMailListEvent commonMailListEvent(HeadersAccessorFragment fragment, Long mailboxId,
                                            boolean allowMetaThreads);
    SearchMessagesEvent searchMessagesEvent(HeadersAccessorFragment fragment,
                                            MailboxSearch search, boolean metaThreads);
    <T extends AbstractAccessFragmentCore & CalculateCounterEvent.Receiver> CalculateCounterEvent<T> calculateCounterEvent(T core);
    <T extends AbstractAccessDialogFragment & LoadRealFoldersEvent.Receiver> LoadRealFoldersEvent<T> loadRealFoldersEvent(T fragment);
    <T extends AbstractAccessFragmentCore & LoadHeaderInfoEvent.Receiver> LoadHeaderInfoEvent<T> loadHeaderInfoEvent(T core, HeaderInfo headerInfo);
    <T extends AbstractAccessFragmentCore & LoadRepresentationEvent.Receiver> LoadRepresentationEvent<T> loadRepresentationEvent(T core, long threadId, String folderId);
}
