/*
 * Prefetches attachments for the mailbox context, the last step of the mail list chain of headers,
 * bodies and attachments. When onMailboxSelected arrives it calls pop instead of moving to another
 * state. Starting, resuming or selecting a message goes back to the mail header list state for the
 * folder.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.AttachmentsPrefetch;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailsAttachInMailboxState extends PrefetcherState {

    public MailsAttachInMailboxState(StateContainer stateContainer, CommonDataManager commonDataManager,MailboxContext mailboxContext) {
        super(stateContainer, commonDataManager,mailboxContext);
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        return new AttachmentsPrefetch(getDataManager(), getMailboxContext());
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
        pop(mailbox);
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
        // Reports high battery only when the inherited check holds and the connection quality is
        // also good.
        return super.isBatteryHigh(environment) && isGoodConnection(environment.getConnectionQuality());
    }
}
