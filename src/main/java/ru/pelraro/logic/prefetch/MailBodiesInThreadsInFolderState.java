/*
 * Prefetches mail bodies for the threads of the current folder, using a Glide parameters provider
 * passed in at construction. When onMailboxSelected arrives it moves on to attachment prefetch for
 * those threads if prefetch is allowed, and calls pop otherwise. Starting, resuming or selecting a
 * message returns to the thread list state for the folder.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.data.cmd.fs.GlideParamsProvider;
import ru.pelraro.logic.cmd.prefetch.MailsBodiesInThreadInFolderPrefetch;
import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class MailBodiesInThreadsInFolderState extends PrefetcherState {
    /**
     * Holds the provider given to the constructor; the prefetch command is built from this field,
     * not from the inherited paramsProvider.
     */
    private GlideParamsProvider paramsProvider2;

    public MailBodiesInThreadsInFolderState(StateContainer stateContainer, CommonDataManager commonDataManager,GlideParamsProvider paramsProvider,MailboxContext mailboxContext) {
        super(stateContainer, commonDataManager,mailboxContext);
        this.paramsProvider2 = paramsProvider;
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        return new MailsBodiesInThreadInFolderPrefetch(getDataManager().getApplication(),paramsProvider2, getMailboxContext());
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
        if (isPrefetchAllowed()) {
            replace(new MailsAttachInThreadsInFolderState(getContainer(), getDataManager(),mailbox));
        } else {
            pop(mailbox);
        }
    }

    @Override
    void onMailboxStarted(MailboxContext mailbox, StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailbox));
    }

    @Override
    void onMessageSelected(MailboxContext mailbox, long lastMailId, StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailbox));
    }

    @Override
    void onMailboxResumed(MailboxContext mailboxContext, StateContainer.Mode mode) {
        replace(new ThreadListInFolderState(getContainer(), getDataManager(),mailboxContext));
    }

    @Override
    boolean isBatteryHigh(PrefetcherEnvironment environment) {
        // Reports high battery only when the inherited check passes and the connection quality is
        // good.
        return super.isBatteryHigh(environment) && isGoodConnection(environment.getConnectionQuality());
    }
}
