/*
 * Base for push-triggered syncs that plugs SyncOnPushCmd in as the sync step of
 * SyncMailItemsCommand. When a check-new result comes from CheckNewEmailsOnPush, the ids of the
 * folders it returns are recorded as changed. After each sub-command, the sync step loads meta
 * threads while any changed folders are recorded.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import ru.pelraro.data.cmd.database.SyncObserver;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public abstract class SyncOnPushBase<T extends Identifier<String>> extends SyncMailItemsCommand<T, Long, MailBoxFolder> {

    public SyncOnPushBase(Context context, MailboxContext mailboxContext) {
        // Builds LoadMailsParams from the mailbox context with the fixed values 0L, 0 and 60, and
        // uses the STANDARD initiator with no observer.
        super(context, new LoadMailsParams<Long>(mailboxContext, 0L, 0, 60), RequestInitiator.STANDARD, null);
    }

    public SyncOnPushBase(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        super(context, params, initiator, null);
    }

    public SyncOnPushBase(Context context, LoadMailsParams<Long> params, RequestInitiator initiator, @Nullable SyncObserver<T> observer) {
        super(context, params, initiator, observer);
    }

    @Override
    protected SyncCmd<T, MailBoxFolder> createSyncCmd(Context context, LoadMailsParams<Long> params, CheckNewBase<T, Long, MailBoxFolder> checkNew, SyncObserver<T> observer) {
        // The observer argument is passed on to SyncOnPushCmd.
        return new SyncOnPushCmd<>(context, params.getMailboxContext(), checkNew, observer);
    }

    static class SyncOnPushCmd<T extends Identifier<String>> extends SyncCmd<T, MailBoxFolder> {

        protected SyncOnPushCmd(Context context, MailboxContext mailboxContext, CheckNewBase<T, ?, ?> checkNew) {
            super(context, mailboxContext, checkNew, null);
        }

        protected SyncOnPushCmd(Context context, MailboxContext mailboxContext, CheckNewBase<T, ?, ?> checkNew, @Nullable SyncObserver<T> observer) {
            super(context, mailboxContext, checkNew, observer);
        }

        /**
         * The superclass applies the result first. Only results from CheckNewEmailsOnPush add
         * their containers' folder ids to the changed folders; other check-new types add none
         * here.
         */
        @Override
        protected void applyCheckNewResult(CheckNewBase<?, ?, ?> checkNew, CheckNewBase.ResultCheckNewHolder<T, MailBoxFolder> resultCheckNewHolder) {
            super.applyCheckNewResult(checkNew, resultCheckNewHolder);
            if (checkNew instanceof CheckNewEmailsOnPush) {
                List<MailBoxFolder> folders = resultCheckNewHolder.getContainers();
                List<Long> changedFoldersList = extractFolderIds(folders);
                addChangedFolders(changedFoldersList);
            }
        }

        private List<Long> extractFolderIds(List<MailBoxFolder> folders) {
            List<Long> result = new ArrayList<>();
            for (MailBoxFolder folder : folders) {
                result.add(folder.getId());
            }
            return result;
        }

        /**
         * Runs after every sub-command, so loadMetaThreads is called each time the changed folder
         * list is non-empty at that point, not once per sync.
         */
        @Override
        @Nullable
        protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
            T res = super.onExecuteCommand(cmd, executorSelector);
            if (!getChangedFolders().isEmpty()) {
                loadMetaThreads();
            }
            return res;
        }
    }
}
