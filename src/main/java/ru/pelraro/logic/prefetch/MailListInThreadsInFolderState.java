/*
 * Prefetches headers for the threads of the current folder, then on onMailboxSelected hands over
 * to body prefetch for those threads. Starting, resuming or selecting a message goes back to the
 * thread list state for the folder, whatever the mode.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.HeadersInThreadsInFolderPrefetch;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailListInThreadsInFolderState extends PrefetcherState {


    public MailListInThreadsInFolderState(StateContainer stateContainer, CommonDataManager commonDataManager,MailboxContext mailboxContext) {
        super(stateContainer, commonDataManager,mailboxContext);
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        // Built from the application and this state's own mailbox context.
        return new HeadersInThreadsInFolderPrefetch(getDataManager().getApplication(), getMailboxContext());
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
        // Passes the inherited paramsProvider on, because the next state builds its body prefetch
        // from the provider it receives.
        replace(new MailBodiesInThreadsInFolderState(getContainer(), getDataManager(),paramsProvider,mailbox));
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
