/*
 * Mail-message version of the per-folder check-new flow. It loads the folder through LoadFolder
 * and asks the mailbox transport for mails. It merges them and later removes obsolete entries, and
 * ReferenceTableStateKeeper chooses between the ordered-reference path and the plain message path
 * for both steps. After a successful merge it queues UpdateFolderLastMessageId when needed, then
 * LoadFolders, whose list feeds setFolders so CheckNewInFolder can total the unread counts.
 * Counts, offsets and timestamps are all read from the folder's message fields.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.DeleteObsoleteMessages;
import ru.pelraro.data.cmd.database.LoadEntity;
import ru.pelraro.data.cmd.database.LoadFolder;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.database.MergeMailItems;
import ru.pelraro.data.cmd.database.MergeMessages;
import ru.pelraro.data.cmd.database.RemoveObsoleteReferencesCmd;
import ru.pelraro.data.cmd.database.UpdateFolderLastMessageId;
import ru.pelraro.data.cmd.database.UpdateFoldersCountersCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.util.ReferenceTableStateKeeper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CheckNewEmails")
public class CheckNewEmails extends CheckNewInFolderWithMetaThreads<MailMessage> {
    /**
     * The field is itself named Log, so the logger class is referenced by its full name.
     */
    private final static Log Log = ru.pelraro.util.log.Log.getLog(CheckNewEmails.class);

    public CheckNewEmails(Context context, LoadMailsParams<Long> params) {
        super(context, params);
    }

    public CheckNewEmails(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @Override
    boolean hasUnloadedMessages(List<MailMessage> pageItems, MailBoxFolder folder, int relatedOffset) {
        // For a folder with 120 messages, offset 60 gives true and offset 120 gives false.
        return relatedOffset < countMessages(folder);
    }

    @Override
    long getTotalCount() {
        return countMessages(getContainer());
    }

    int countMessages(MailBoxFolder folder) {
        return folder.getMessagesCount();
    }

    @Override
    protected List<Command> createCommands(Collection<Long> folderIds, Collection<String> metaFolderIds) {
        List<Command> commands = new ArrayList<>();
        for (Long id : folderIds) {
            // Each folder gets a first-page load (offset 0, limit 60). Params equal to this
            // command's own load params are skipped, so the current folder is not checked a second
            // time.
            LoadMailsParams<Long> params = new LoadMailsParams<>(getLoadParams().getMailboxContext(), id, 0, 60);
            if (!getLoadParams().equals(params)) {
                // Child commands use the two-argument constructor, so they do not inherit this
                // command's initiator.
                commands.add(new CheckNewEmails(context, params));
            }
        }

        return commands;
    }

    @Override
    LoadEntity<Long, MailBoxFolder> createLoadEntity(AccountAndIDParams<Long> logicParams) {
        return new LoadFolder(context, logicParams);
    }

    @Override
    Command<?, ?> createLoadCommand(LoadMailsParams<Long> params, RequestInitiator initiator) {
        return getLoadParams().getMailboxContext().getTransport().loadMails(context, params, initiator);
    }

    @Override
    Command<?, ?> createMergeCommand(List<MailMessage> chunk, int mergeOffset) {
        // The same flag also picks the path in createCleanupCommand, so merge and cleanup stay on
        // the same storage path.
        if (ReferenceTableStateKeeper.getInstance(getContext()).isEnabled()) {
            MergeOrderedMailListCommand.Params params = new MergeOrderedMailListCommand.Params(new ArrayList<MailMessage>(chunk),
                    getLoadParams().getAccount(),
                    getLoadParams().getContainerId(),
                    mergeOffset,
                    getLoadParams().getLimit());
            return new MergeOrderedMailListCommand(getContext(), params, false, true);
        } else {
            MergeMailItems.Params mergeParams = new MergeMailItems.Params<>(chunk, getLoadParams(), mergeOffset);
            return new MergeMessages(getContext(), mergeParams);
        }
    }

    @Override
    MergeChunkToDb<? extends MergeChunkToDb.Params<MailBoxFolder>, ?, Integer> createPageCommand(List<MailBoxFolder> loadedItems) {
        MergeChunkToDb.Params params = new MergeChunkToDb.Params<>(loadedItems, getLoadParams().getAccount());
        return new MergeFolders(context, params);
    }

    @Override
    Command<?, ?> createSyncCommand(List<MailBoxFolder> loadedItems) {
        return new UpdateFoldersCountersCommand(getContext(), new UpdateFoldersCountersCommand.Params(loadedItems));
    }

    @Override
    Command<?, ?> createCleanupCommand() {
        // Expects at least one new item. The last one collected is handed to the cleanup command
        // as its reference message.
        MailMessage lastMessage = getNewItems().get(getNewItems().size() - 1);
        if (ReferenceTableStateKeeper.getInstance(getContext()).isEnabled()) {
            RemoveObsoleteReferencesCmd.Params params = new RemoveObsoleteReferencesCmd.Params(getLogin(), getLoadParams().getContainerId(), lastMessage);
            return new RemoveObsoleteReferencesCmd(getContext(), params);
        } else {
            DeleteObsoleteMessages.Params deleteParams =
                    new DeleteObsoleteMessages.Params<>(getLoadParams(), lastMessage.getId(), "mFolder");
            return new DeleteObsoleteMessages(getContext(), deleteParams);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector es) throws JSONException {
        T commandResult = super.onExecuteCommand(command, es);
        // super has already recorded the merge events. Both merge paths are expected to carry a
        // MergeMailItems.Result payload. The folder's last message id is updated when an id came
        // back or the page is the last one, and folders are always reloaded afterwards.
        if (isMergeOk(command, commandResult)) {
            MergeMailItems.Result result = (MergeMailItems.Result) ((AsyncDbHandler.CommonResponse) commandResult).getPayload();
            String lastAddMessageId = result.getLastId();
            Log.d("lastAddMessageId=" + lastAddMessageId);
            if (lastAddMessageId != null || result.isLast()) {
                addCommand(new UpdateFolderLastMessageId(context, new UpdateFolderLastMessageId.Params(getLoadParams().getContainerId(), lastAddMessageId, result.isLast(), getLogin(), getFolderState())));
            }
            addCommand(new LoadFolders(getContext(), getLoadParams().getAccount()));
        } else if (command instanceof LoadFolders && DatabaseCommandBase.isSuccessful(commandResult)) {
            setFolders((List<MailBoxFolder>) ((AsyncDbHandler.CommonResponse) commandResult).getItems());
        }
        return commandResult;
    }

    @Override
    protected String getItemKey(MailMessage item) {
        // Items are keyed by their mail message id.
        return item.getMailMessageId();
    }

    @Override
    protected void setServerTimestamp(MailBoxFolder folder, long serverLastModified) {
        super.setServerTimestamp(folder, serverLastModified);
        // Both the folder's general server timestamp and its message timestamp are set.
        // getServerTimestamp reads back only the latter.
        folder.setMessagesLastModified(serverLastModified);
    }

    @Override
    protected long getServerTimestamp(MailBoxFolder folder) {
        return folder.getMessagesLastModified();
    }

    /**
     * With 50 messages and a superclass offset of 60, min(60, 49) gives 49. With 0 messages, min
     * gives -1, which max lifts to 0.
     */
    @Override
    int computeNextOffset() {
        // keep the offset within the folder's message count, never below zero
        return Math.max(Math.min(super.computeNextOffset(), countMessages(getContainer()) - 1), 0);
    }

    @Override
    protected void onItemsMerged(List<MailMessage> chunk) {
        super.onItemsMerged(chunk);
        // The first message of a merged chunk becomes the folder's server last message id; an
        // empty chunk leaves it unchanged.
        if (chunk.size() > 0) {
            getContainer().setServerLastMessageId(chunk.get(0).getMailMessageId());
        }
    }


}
