/*
 * Prefetches the attachments of one mail, identified by the mail id given at construction. When
 * onMailboxSelected arrives it moves to the smart reply state if that feature is enabled, and
 * calls pop otherwise. Starting, resuming or selecting a message sends it to the mail header list
 * state for the folder.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.MailAttachmentsPrefetch;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailAttachmentsState extends PrefetcherState {

    private final String mailId;

    public MailAttachmentsState(StateContainer stateContainer, CommonDataManager commonDataManager,MailboxContext mailboxContext,String mailId) {
        super(stateContainer, commonDataManager,mailboxContext);
        this.mailId = mailId;
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        // Uses the application from the data manager and this state's own mailbox context, not the
        // mailbox passed in later events.
        return new MailAttachmentsPrefetch(getDataManager().getApplication(), getMailboxContext(), mailId);
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
        if (SmartReplyState.isSmartReplyEnabled(getDataManager().getApplication())) {
            replace(new SmartReplyState(getContainer(), getDataManager(), getMailboxContext()));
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
        // Prefetching here also needs a good connection, so the inherited battery check alone is
        // not enough.
        return super.isBatteryHigh(environment) && isGoodConnection(environment.getConnectionQuality());
    }
}
