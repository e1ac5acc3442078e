/*
 * Prefetches mail bodies in the folder of the mailbox context, the middle step between the folder
 * header list and attachments. When onMailboxSelected arrives it moves to mailbox attachment
 * prefetch if prefetch is allowed, and calls pop otherwise. Starting, resuming or selecting a
 * message goes back to the mail header list state for the folder.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.BodiesInFolderPrefetch;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailsBodiesState extends PrefetcherState {
    public MailsBodiesState(StateContainer stateContainer, CommonDataManager commonDataManager,MailboxContext mailboxContext) {
        super(stateContainer, commonDataManager,mailboxContext);
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        // Passes the inherited paramsProvider, which the body prefetch command receives along with
        // the data manager.
        return new BodiesInFolderPrefetch(getDataManager(), paramsProvider, getMailboxContext());
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
        if (isPrefetchAllowed()) {
            replace(new MailsAttachInMailboxState(getContainer(), getDataManager(),mailbox));
        } else {
            pop(mailbox);
        }
    }

    @Override
    void onMailboxStarted(MailboxContext mailbox, StateContainer.Mode mode) {
        replace(new MailListInFolderState(getContainer(), getDataManager(),mailbox));
    }

    @Override
    void onMessageSelected(MailboxContext mailbox, long messageId, StateContainer.Mode mode) {
        replace(new MailListInFolderState(getContainer(), getDataManager(),mailbox));
    }

    @Override
    void onMailboxResumed(MailboxContext mailboxContext, StateContainer.Mode mode) {
        replace(new MailListInFolderState(getContainer(), getDataManager(),mailboxContext));
    }

    @Override
    boolean isBatteryHigh(PrefetcherEnvironment environment) {
        // Requires a good connection on top of the inherited battery check.
        return super.isBatteryHigh(environment) && isGoodConnection(environment.getConnectionQuality());
    }
}
