/*
 * Starting state of the prefetcher, built with no mailbox context. Starting a mailbox, resuming it
 * or selecting a message moves it, by mode, to the folder header list state for threads or for
 * mails. A new mail push moves it to the push body state, and mailbox selection leaves it in
 * place.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.push.NewMailPush;

public class IdlePrefectherState extends PrefetcherState {
    public IdlePrefectherState(StateContainer stateContainer, CommonDataManager commonDataManager) {
        super(stateContainer, commonDataManager, null);
    }

    @Override
    void onMailboxSelected(MailboxContext mailbox) {
    }

    @Override
    void onMailboxStarted(MailboxContext mailbox, StateContainer.Mode mode) {
        navigateToMode(mailbox,mode);
    }

    /**
     * Only THREAD and MAIL lead anywhere; any other mode, null included, keeps this state.
     */
    private void navigateToMode(MailboxContext mailbox, StateContainer.Mode mode) {
        if(mode== StateContainer.Mode.THREAD){
            replace(new ThreadListInFolderState(getContainer(), getDataManager(), mailbox));
        }else if(mode== StateContainer.Mode.MAIL){
            replace(new MailListInFolderState(getContainer(), getDataManager(), mailbox));
        }
    }

    @Override
    void onMessageSelected(MailboxContext mailboxContext, long messageId, StateContainer.Mode mode) {
        navigateToMode(mailboxContext,mode);
    }

    @Override
    void onMailboxResumed(MailboxContext mailboxContext, StateContainer.Mode mode) {
        navigateToMode(mailboxContext,mode);
    }

    @Override
    void pushMailBody(MailboxContext mailboxContext, NewMailPush newMailPush) {
        replace(new PushMailBodyState(getContainer(),getDataManager(),paramsProvider,mailboxContext,newMailPush));
    }

    @Override
    OrdinaryPrefetch createOrdinaryPrefetch() {
        // Returns no prefetch command, because this state was built with a null mailbox context.
        return null;
    }

    @Override
    public MailboxContext getMailboxContext() {
        // Throws because the mailbox context given to the base constructor is null.
        throw new UnsupportedOperationException("In IdlePrefectherState getMailBoxContext should not be used");
    }
}
