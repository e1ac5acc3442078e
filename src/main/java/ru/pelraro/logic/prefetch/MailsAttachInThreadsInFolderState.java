/*
 * Prefetches attachments for the threads of the current folder, the last step after thread headers
 * and thread bodies. When onMailboxSelected arrives it calls pop rather than replacing itself.
 * Starting, resuming or selecting a message goes back to the thread list state for the folder.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.MailsAttachInThreadsInFolderPrefetch;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailsAttachInThreadsInFolderState extends PrefetcherState {

    public MailsAttachInThreadsInFolderState(StateContainer stateContainer, CommonDataManager commonDataManager,MailboxContext mailboxContext) {
        super(stateContainer, commonDataManager,mailboxContext);
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        // Unlike the body step, it takes the data manager itself rather than the application,
        // along with this state's mailbox context.
        return new MailsAttachInThreadsInFolderPrefetch(getDataManager(), getMailboxContext());
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
        pop(mailbox);
    }

    @Override
    void onMailboxStarted(MailboxContext mailbox, StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailbox));
    }

    @Override
    void onMessageSelected(MailboxContext mailbox, long messageId, StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailbox));
    }

    @Override
    void onMailboxResumed(MailboxContext mailboxContext, StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailboxContext));
    }

    @Override
    boolean isBatteryHigh(PrefetcherEnvironment environment) {
        // A true result needs both the inherited battery check and a good connection.
        return super.isBatteryHigh(environment) && isGoodConnection(environment.getConnectionQuality());
    }
}
