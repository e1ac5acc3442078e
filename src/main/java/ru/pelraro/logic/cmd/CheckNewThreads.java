/*
 * Checks one folder for new threads, with the folder as the container: LoadFolder reads it, and
 * the transport's loadThreadStatus command requests pages. ReferenceTableStateKeeper chooses the
 * merge path, MergeOrderedMailListCommand or MergeThreads, and also chooses the cleanup command.
 * Each merge that isMergeOk accepts queues a LoadFolders command, and that command's successful
 * result is stored through setFolders. The thread-list timestamp is written both through the base
 * setter and into threadsLastModified, but it is read back only from threadsLastModified.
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
import ru.pelraro.data.cmd.database.DeleteObsoleteThreads;
import ru.pelraro.data.cmd.database.LoadEntity;
import ru.pelraro.data.cmd.database.LoadFolder;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.database.MergeThreads;
import ru.pelraro.data.cmd.database.RemoveObsoleteReferencesCmd;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.util.ReferenceTableStateKeeper;

public class CheckNewThreads extends CheckNewInFolderWithMetaThreads<MailThread> {

    public CheckNewThreads(Context context, LoadMailsParams<Long> params) {
        super(context, params);
    }

    public CheckNewThreads(Context context, LoadMailsParams<Long> params, RequestInitiator fromUser) {
        super(context, params, fromUser);
    }

    @Override
    Command createMergeCommand(List<MailThread> merged, int size) {
        // The flag is read on each call, so each chunk picks its path from the state at that
        // moment.
        if (ReferenceTableStateKeeper.getInstance(getContext()).isEnabled()) {
            // Passes a new ArrayList of the merged threads along with the account, folder id, size
            // and the request limit.
            final MergeOrderedMailListCommand.Params params = new MergeOrderedMailListCommand.Params(
                    new ArrayList<>(merged),
                    getLoadParams().getAccount(),
                    getLoadParams().getContainerId(),
                    size,
                    getLoadParams().getLimit());

            // Thread mode is worked out from the folder id alone.
            final boolean isThreadModeEnabled = MailBoxFolder.isThreadEnabled(getLoadParams().getContainerId());
            return new MergeOrderedMailListCommand(getContext(), params, isThreadModeEnabled, false);
        } else {
            return new MergeThreads(getContext(), new MergeThreads.Params(merged, getLoadParams(), size));
        }
    }

    @Override
    boolean hasUnloadedMessages(List<MailThread> threads, MailBoxFolder container, int size) {
        // More pages are assumed whenever the chunk filled the limit; with limit 60, 60 threads
        // give true and 59 give false. The folder and size arguments are not used.
        return threads.size() >= getLoadParams().getLimit();
    }

    @Override
    long getTotalCount() {
        return getThreadsCount(getContainer());
    }

    int getThreadsCount(MailBoxFolder container) {
        return container.getThreadsCount();
    }

    @Override
    protected List<Command> createCommands(Collection<Long> updatedFolders, Collection<String> updatedThreads) {
        List<Command> commands = new ArrayList<>();
        for (String threadId : updatedThreads) {
            LoadMailsParams<String> params = new LoadMailsParams<>(getLoadParams().getMailboxContext(),
                    threadId,
                    0,
                    60);
            commands.add(new CheckNewThreadMessages(context, params));
        }
        for (Long folderId : updatedFolders) {
            LoadMailsParams<Long> params = new LoadMailsParams<>(getLoadParams().getMailboxContext(),
                    folderId,
                    0,
                    60);
            if (!getLoadParams().equals(params)) {
                commands.add(new CheckNewThreads(context, params));
            }
        }
        return commands;
    }

    @Override
    protected String getItemKey(MailThread container) {
        // The key is the thread's last message id with 0L as the folder argument, while cleanup
        // and onItemsMerged pass the real folder id.
        return container.getLastMessageId(0L);
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(command, executorSelector);
        // The folder list is reloaded only after a merge is accepted. When that LoadFolders
        // command later succeeds, its items replace the stored folders. The result is always
        // returned unchanged.
        if (isMergeOk(command, result)) {
            addCommand(new LoadFolders(getContext(), getLoadParams().getAccount()));
        } else if (command instanceof LoadFolders && DatabaseCommandBase.isSuccessful(result)) {
            setFolders(((AsyncDbHandler.CommonResponse) result).getItems());
        }
        return result;
    }

    @Override
    LoadEntity<Long, MailBoxFolder> createLoadEntity(AccountAndIDParams<Long> params) {
        return new LoadFolder(context, params);
    }

    @Override
    Command<?, ?> createLoadCommand(LoadMailsParams<Long> params, RequestInitiator fromUser) {
        // The load command comes from the transport of the mailbox context rather than being built
        // here.
        return getLoadParams().getMailboxContext().getTransport().loadThreadStatus(context, params, fromUser);
    }

    @Override
    Command createPageCommand(List<MailBoxFolder> loadedMessages) {
        return findContainer(loadedMessages);
    }

    MergeChunkToDb<? extends MergeChunkToDb.Params<MailBoxFolder>, ?, Integer> findContainer(List<MailBoxFolder> loadedItems) {
        // The folders on a loaded page are merged for the account, with no paging offset.
        return new MergeFolders(context, new MergeChunkToDb.Params<>(loadedItems, getLoadParams().getAccount()));
    }

    @Override
    Command<?, ?> createSyncCommand(List<MailBoxFolder> loadedMessages) {
        // Syncing is not supported here, so any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    Command<?, ?> createCleanupCommand() {
        // Requires a non-empty new-items list, or get(size - 1) throws.
        MailThread lastThreadBeforeError = getNewItems().get(getNewItems().size() - 1);
        if (ReferenceTableStateKeeper.getInstance(getContext()).isEnabled()) {
            RemoveObsoleteReferencesCmd.Params params = new RemoveObsoleteReferencesCmd
                    .Params(getLogin(), getLoadParams().getContainerId(), lastThreadBeforeError);
            return new RemoveObsoleteReferencesCmd(getContext(), params);
        } else {
            DeleteObsoleteThreads.Params params
                    = new DeleteObsoleteThreads.Params(getLoadParams(), lastThreadBeforeError.getLastMessageId(getLoadParams().getContainerId()));
            return new DeleteObsoleteThreads(getContext(), params);
        }
    }

    @Override
    protected void setServerTimestamp(MailBoxFolder container, long value) {
        // Stores the value twice: once through the base implementation and once as
        // threadsLastModified, which is the field getServerTimestamp reads.
        super.setServerTimestamp(container, value);
        container.setThreadsLastModified(value);
    }

    @Override
    protected long getServerTimestamp(MailBoxFolder container) {
        return container.getThreadsLastModified();
    }

    @Override
    protected void onItemsMerged(List<MailThread> items) {
        super.onItemsMerged(items);
        // The first thread of the chunk sets the folder's server last message id for this folder.
        // An empty chunk leaves the id unchanged.
        if (items.size() > 0) {
            final MailBoxFolder folder = getContainer();
            folder.setServerLastMessageId(items.get(0).getLastMessageId(folder.getId()));
        }
    }
}
