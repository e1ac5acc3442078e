/*
 * Prefetches the mail bodies of one thread, using the inherited Glide parameters provider. When
 * onMailboxSelected arrives it moves to the attachment state for the same thread if prefetch is
 * allowed, and calls pop otherwise. Starting, resuming or selecting a message goes back to the
 * thread list state for the folder, whatever the mode.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.BodiesInThreadPrefetch;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailsBodiesInThreadState extends PrefetcherState {
    /**
     * Set once by the constructor and passed unchanged to the attachment state.
     */
    private final String threadId;

    public MailsBodiesInThreadState(StateContainer stateContainer, CommonDataManager commonDataManager,MailboxContext mailboxContext,String threadId) {
        super(stateContainer, commonDataManager,mailboxContext);

        this.threadId = threadId;
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        BodiesInThreadPrefetch bodiesInThreadPrefetch = new BodiesInThreadPrefetch(getDataManager().getApplication(), paramsProvider,getMailboxContext(), threadId);
        return bodiesInThreadPrefetch;
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
        if (isPrefetchAllowed()) {
            // Example: the header state for thread T creates this state with T, and this state
            // passes T on, so attachments are fetched only for the thread whose bodies were
            // fetched.
            replace(new MailsAttachmentsInThreadState(getContainer(), getDataManager(),mailbox,threadId));
        } else {
            pop(mailbox);
        }
    }

    @Override
    void onMessageSelected(MailboxContext mailbox,long messageId,StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailbox));
    }

    @Override
    void onMailboxResumed(MailboxContext mailboxContext, StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailboxContext));
    }

    @Override
    void onMailboxStarted(MailboxContext mailbox,StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailbox));
    }

    @Override
    boolean isBatteryHigh(PrefetcherEnvironment environment) {
        return super.isBatteryHigh(environment) && isGoodConnection(environment.getConnectionQuality());
    }
}
