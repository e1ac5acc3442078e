/*
 * Empties one folder in two queued steps. First, local dirty mail items are moved out of the
 * folder. Then a sync runs whose check-new step asks the mailbox transport to clean the folder on
 * the server. When the server answers OK, that step appends CleanLocalFolder to clear the local
 * copy. The folder to clean travels in SyncCleanParams, apart from the container id that the sync
 * loads.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.CleanLocalFolder;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.ReferenceTableStateKeeper;
import ru.pelraro.util.log.LogConfig;

public class RemoveFolderMailItems extends DependentStatusCmd {

    public RemoveFolderMailItems(Context context, MailboxContext mailboxContext, long id) {
        super(context, SyncMessagesWithCleanCommand.class, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        // The sync loads the mailbox context's current folder from offset 0 with count 60; the id
        // of the folder to clean is carried separately.
        SyncCleanParams params = new SyncCleanParams(mailboxContext, mailboxContext.getFolderId(), 0, 60, id);
        // The move of dirty items is added before the sync, so it is queued first.
        addCommand(new MoveLocalDirtyMailItems(context, mailboxContext, id));
        addCommand(new SyncMessagesWithCleanCommand(context, params));
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        // Only delegates to the base implementation.
        return super.onExecuteCommand(command, executorSelector);
    }

    /**
     * Check-new step that adds the transport's clean-folder command ahead of the normal loading.
     */
    private static class SyncWithCleanCmd extends CheckNewEmails {

        /**
         * Kept so onExecuteCommand can recognise when the clean command has finished.
         */
        private Command syncCommand;

        public SyncWithCleanCmd(Context context, SyncCleanParams params, RequestInitiator request) {
            super(context, params, request);
        }

        @Override
        protected void prepareLoad() {
            final SyncCleanParams params = (SyncCleanParams) getLoadParams();
            // Uses the folder to clean from SyncCleanParams, not the container id being loaded.
            syncCommand = params.getMailboxContext().getTransport().cleanFolder(getContext(), params.getMailboxContext(), params.getFolderId());
            addCommand(syncCommand);
            // The clean command is added before the base prepareLoad, so it is queued ahead of
            // whatever that step adds.
            super.prepareLoad();
        }

        @CheckForNull
        @Nullable
        @Override
        protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
            T result = super.onExecuteCommand(command, executorSelector);
            // The local folder is cleared only after the server clean command itself returns an OK
            // status.
            if (command.equals(syncCommand) && ServerCommandBase.statusOK(result)) {
                final SyncCleanParams params = (SyncCleanParams) getLoadParams();
                // The local clean targets the same folder id and the login of the profile.
                AccountAndIDParams<Long> accParam = new AccountAndIDParams<Long>(
                        params.getFolderId(), params.getMailboxContext().getProfile().getLogin());
                ReferenceRepoFactory repoFactory = ReferenceTableStateKeeper.getInstance(getContext()).getRepoFactory();
                CleanLocalFolder cleanLocalFolder = new CleanLocalFolder(getContext(), accParam, repoFactory);
                addCommand(cleanLocalFolder);
            }
            return result;
        }
    }


    @LogConfig(logCategory = "SYNC", logTag = "SyncMessagesWithCleanCommand")
    private static class SyncMessagesWithCleanCommand extends SyncMessagesCommand {

        public SyncMessagesWithCleanCommand(Context context, SyncCleanParams params) {
            super(context, params);
        }

        @Override
        public Object copy() {
            return createCopy();
        }

        @Override
        public SyncMailItemsCommand createCopy() {
            // The copy shares the same SyncCleanParams instance.
            return new RemoveFolderMailItems.SyncMessagesWithCleanCommand(this.getContext(),
                    (SyncCleanParams)getParams());
        }

        @Override
        protected CheckNewEmails createCheckNewEmails(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
            // Plugs in the clean-aware check-new step; the cast relies on the params being
            // SyncCleanParams.
            return new RemoveFolderMailItems.SyncWithCleanCmd(context, (SyncCleanParams) params, requestInitiator);
        }

        @Override
        protected CheckNewBase createCheckNew(Context context, LoadMailsParams params, RequestInitiator initiator) {
            // Both factory methods yield a SyncWithCleanCmd.
            return createCheckNewEmails(context, params, initiator);
        }
    }

    /**
     * Load params that also carry the id of the folder to clean, which can differ from the
     * container id passed to the base.
     */
    private static class SyncCleanParams extends LoadMailsParams<Long> {
        private final long mFolderId;

        public SyncCleanParams(MailboxContext mailboxContext, Long folderId, int start, int count, long id) {
            super(mailboxContext, folderId, start, count);
            mFolderId = id;
        }

        public long getFolderId() {
            return mFolderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            SyncCleanParams params = (SyncCleanParams) o;

            // Params that load the same container are not equal if they clean different folders.
            return mFolderId == params.mFolderId;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit id into an int by XOR of its halves, the same way Long.hashCode
            // does.
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            return result;
        }

    }

}
