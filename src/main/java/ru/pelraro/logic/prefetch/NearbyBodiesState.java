/*
 * Passes a mail id, given at construction, and the inherited Glide parameters provider to
 * PrefetchNearbyBodies. When onMailboxSelected arrives it tries three options in turn: attachment
 * prefetch for the same mail, then smart reply, then pop. Starting, resuming or selecting a
 * message goes back to the mail header list state for the folder.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.cmd.prefetch.PrefetchNearbyBodies;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class NearbyBodiesState extends PrefetcherState {

    private final String mailId;

    public NearbyBodiesState(StateContainer stateContainer, CommonDataManager commonDataManager,MailboxContext mailboxContext,String mailId) {
        super(stateContainer, commonDataManager,mailboxContext);
        this.mailId = mailId;
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        PrefetchNearbyBodies command = new PrefetchNearbyBodies(getDataManager().getApplication(), getMailboxContext(),
                paramsProvider, mailId);
        return command;
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
        // Example: if prefetch is not allowed and smart reply is enabled, the next state is the
        // smart reply state; if both are off, it calls pop. The smart reply state takes this
        // state's stored mailbox context, not the selected mailbox.
        if (isPrefetchAllowed()) {
            replace(new MailAttachmentsState(getContainer(), getDataManager(),mailbox,mailId));
        } else {
            if(SmartReplyState.isSmartReplyEnabled(getDataManager().getApplication())){
                replace(new SmartReplyState(getContainer(), getDataManager(),getMailboxContext()));
            }else{
                pop(mailbox);
            }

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
        // True only when the inherited check passes and the connection quality is good.
        return super.isBatteryHigh(environment) && isGoodConnection(environment.getConnectionQuality());
    }
}
