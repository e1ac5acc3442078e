/*
 * Prefetches attachments for one thread, the final step after that thread's headers and bodies.
 * The thread id comes from the constructor, and the body state for a thread passes in its own id.
 * When onMailboxSelected arrives it calls pop. Starting, resuming or selecting a message goes back
 * to the thread list state for the folder.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.AttachmentsInThreadPrefetch;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailsAttachmentsInThreadState extends PrefetcherState {

    private final String threadId;

    public MailsAttachmentsInThreadState(StateContainer stateContainer, CommonDataManager commonDataManager,MailboxContext mailboxContext,String threadId) {
        super(stateContainer, commonDataManager,mailboxContext);
        this.threadId = threadId;
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        // Uses the data manager, this state's mailbox context and the stored thread id.
        return new AttachmentsInThreadPrefetch(getDataManager(), getMailboxContext(), threadId);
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
        // True only when the inherited battery check passes and the connection is also good.
        return super.isBatteryHigh(environment) && isGoodConnection(environment.getConnectionQuality());
    }
}
