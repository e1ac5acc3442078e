/*
 * Runs a prefetch assembled here: an OrdinaryPrefetch subclass filled with the commands that
 * ManualSyncCommandBuilder produces for the mailbox context. When onMailboxSelected arrives it
 * calls pop. Starting, resuming or selecting a message switches to the mail header list state for
 * the folder, whatever the mode.
 */
package ru.pelraro.logic.prefetch;

import android.content.Context;

import ru.pelraro.logic.cmd.prefetch.OrdinaryPrefetch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;

public class ManualPrefetchState extends PrefetcherState {
    /**
     * Used for both the prefetch command and the builder, instead of the application held by the
     * data manager.
     */
    private final Context appContext;

    public ManualPrefetchState(StateContainer stateContainer,
                               CommonDataManager commonDataManager,
                               Context appContext,
                               MailboxContext mailboxContext) {
        super(stateContainer, commonDataManager, mailboxContext);

        this.appContext = appContext;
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
    OrdinaryPrefetch createOrdinaryPrefetch() {
        OrdinaryPrefetch prefetch = new ManualPrefecthCommand(appContext, getMailboxContext());
        // Commands are added in the order buildCommands returns them; an empty result leaves the
        // prefetch with no added commands.
        for (Command command : new ManualSyncCommandBuilder(appContext, getMailboxContext()).buildCommands()) {
            prefetch.addCommand(command);
        }
        return prefetch;
    }

    /**
     * Calls the OrdinaryPrefetch constructor with the third argument fixed to true and adds
     * nothing else.
     */
    private static class ManualPrefecthCommand extends OrdinaryPrefetch {
        protected ManualPrefecthCommand(Context context, MailboxContext baseContext) {
            super(context, baseContext,true);
        }
    }
}
