/*
 * Prefetcher state that prefetches the threads in the current folder. Selecting a mailbox moves to
 * the mail-list-in-threads state. Starting or resuming the mailbox, or selecting a message,
 * advances according to the container's mode.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.cmd.prefetch.ThreadsInFolderPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class ThreadListInFolderState extends PrefetcherState {

    public ThreadListInFolderState(StateContainer stateContainer, CommonDataManager dataManager, MailboxContext mailboxContext) {
        super(stateContainer, dataManager, mailboxContext);
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        // Uses the data manager's application as the context for the prefetch.
        return new ThreadsInFolderPrefetch(getDataManager().getApplication(), getMailboxContext());
    }

    @Override
    void onMailboxSelected(MailboxContext mailboxContext) {
      replace(new MailListInThreadsInFolderState(getContainer(), getDataManager(), mailboxContext));
    }

    @Override
    void onMailboxStarted(MailboxContext mailboxContext, StateContainer.Mode mode) {
        advanceByMode(mailboxContext, mode);
    }

    @Override
    void onMessageSelected(MailboxContext mailboxContext, long durationMs, StateContainer.Mode mode) {
        advanceByMode(mailboxContext, mode);
    }

    @Override
    void onMailboxResumed(MailboxContext mailboxContext, StateContainer.Mode mode) {
        advanceByMode(mailboxContext, mode);
    }

    /**
     * MAIL replaces this with the folder mail-list state. THREAD replaces it with a fresh instance
     * of this state bound to the given mailbox context. A null mode leaves the current state in
     * place.
     */
    private void advanceByMode(MailboxContext mailboxContext, StateContainer.Mode mode) {
        if (mode == StateContainer.Mode.MAIL) {
            replace(new MailListInFolderState(getContainer(), getDataManager(), mailboxContext));
        } else if (mode == StateContainer.Mode.THREAD) {
            replace(new ThreadListInFolderState(getContainer(), getDataManager(), mailboxContext));
        }
    }

}
