/*
 * Prefetches the headers of the mails in one thread, identified by the thread id given at
 * construction. When onMailboxSelected arrives it passes the same thread id to the body prefetch
 * state for that thread. Starting, resuming or selecting a message goes back to the thread list
 * state for the folder, whatever the mode.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.HeadersInThreadPrefetch;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailListInThreadState extends PrefetcherState {

    /**
     * Carried into the next state, so bodies and then attachments are fetched for the same thread.
     */
    private final String threadId;

    public MailListInThreadState(StateContainer stateContainer, CommonDataManager commonDataManager,MailboxContext mailboxContext,String threadId) {
        super(stateContainer, commonDataManager,mailboxContext);
        this.threadId = threadId;
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        return new HeadersInThreadPrefetch(getDataManager().getApplication(), getMailboxContext(), threadId);
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
        replace(new MailsBodiesInThreadState(getContainer(), getDataManager(),mailbox,threadId));
    }

    @Override
    void onMailboxStarted(MailboxContext mailbox, StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailbox));
    }

    @Override
    void onMessageSelected(MailboxContext mailboxContext, long messageId, StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailboxContext));
    }

    @Override
    void onMailboxResumed(MailboxContext mailboxContext, StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailboxContext));
    }
}
