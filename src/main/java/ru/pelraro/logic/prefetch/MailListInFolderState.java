/*
 * Prefetches mail headers for the current folder of the mailbox context. When onMailboxSelected
 * arrives it moves on to body prefetch for the folder. Starting, resuming and selecting a message
 * route by mode, either to the thread list state or to a new state of this kind.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.HeadersPrefetch;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailListInFolderState extends PrefetcherState {
    public MailListInFolderState(StateContainer stateContainer, CommonDataManager commonDataManager,MailboxContext mailboxContext) {
        super(stateContainer, commonDataManager,mailboxContext);
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
        replace(new MailsBodiesState(getContainer(), getDataManager(),mailbox));
    }

    @Override
    void onMailboxStarted(MailboxContext mailbox, StateContainer.Mode mode) {
        navigateToMode(mailbox, mode);
    }

    @Override
    void onMessageSelected(MailboxContext mailboxContext, long messageId, StateContainer.Mode mode) {
        navigateToMode(mailboxContext, mode);
    }

    @Override
    void onMailboxResumed(MailboxContext mailboxContext, StateContainer.Mode mode) {
        navigateToMode(mailboxContext, mode);
    }

    /**
     * THREAD goes to the thread list state; MAIL replaces this state with a new one built from the
     * given mailbox; any other mode leaves it unchanged.
     */
    private void navigateToMode(MailboxContext mailbox, StateContainer.Mode mode) {
        if (mode == StateContainer.Mode.THREAD) {
            replace(new ThreadListInFolderState(getContainer(), getDataManager(), mailbox));
        } else if (mode == StateContainer.Mode.MAIL) {
            replace(new MailListInFolderState(getContainer(), getDataManager(), mailbox));
        }
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        // Reads the folder id from this state's mailbox context at the moment the command is
        // built.
        return new HeadersPrefetch(getDataManager(), getMailboxContext(), getMailboxContext().getFolderId());
    }

}
