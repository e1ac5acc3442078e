/*
 * Checks one mail folder for new messages and threads through the batch smart-status request. Each
 * response is unpacked into messages, threads, meta threads and the ordered item list before the
 * base handling runs. Those fields feed the merge command: an ordered-list merge when the
 * reference table is enabled, otherwise a group merge of the separate lists. Progress is measured
 * against the folder's message count, which bounds both the next offset and the check for unloaded
 * messages, and cleanup and follow-up checks for other folders and threads are built from the same
 * state.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.DeleteObsoleteMessages;
import ru.pelraro.data.cmd.database.DeleteObsoleteThreads;
import ru.pelraro.data.cmd.database.LoadEntity;
import ru.pelraro.data.cmd.database.LoadFolder;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.database.RemoveObsoleteReferencesCmd;
import ru.pelraro.data.cmd.database.UpdateFoldersCountersCommand;
import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.RequestMailItemsResult;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.util.ReferenceTableStateKeeper;

public class CheckNewSmart extends CheckNewInFolder<MailListItem<String>> {
    /**
     * Empty until a response for this container arrives; each response replaces these lists rather
     * than appending to them.
     */
    private List<MailMessage> messages = Collections.emptyList();
    private List<MailThread> threads = Collections.emptyList();
    private List<MetaThread> metaThreads = Collections.emptyList();
    private List<MailListItem<?>> listItems = Collections.emptyList();
    private final boolean forceMerge;

    public CheckNewSmart(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator, boolean forceMerge) {
        super(context, loadParams, requestInitiator);
        this.forceMerge = forceMerge;
    }

    public CheckNewSmart(Context context, LoadMailsParams<Long> loadParams) {
        this(context, loadParams, RequestInitiator.STANDARD, false);
    }

    int getFolderMessageCount(MailBoxFolder folder) {
        return folder.getMessagesCount();
    }

    @Override
    LoadEntity<Long, MailBoxFolder> createLoadEntity(AccountAndIDParams<Long> accountAndId) {
        return new LoadFolder(getContext(), accountAndId);
    }

    @Override
    Command<?, ?> createSyncCommand(List<MailBoxFolder> items) {
        return new UpdateFoldersCountersCommand(getContext(), new UpdateFoldersCountersCommand.Params(items));
    }

    @Override
    Command createPageCommand(List<MailBoxFolder> items) {
        return createMergeFoldersCommand(items);
    }

    MergeChunkToDb<? extends MergeChunkToDb.Params<MailBoxFolder>, ?, Integer> createMergeFoldersCommand(List<MailBoxFolder> list) {
        MergeChunkToDb.Params<MailBoxFolder> params = new MergeChunkToDb.Params<>(
                list, getLoadParams().getAccount());
        return new MergeFolders(getContext(), params);
    }

    @Override
    Command<?, ?> createCleanupCommand() {
        // The reference-table path passes only the last new item, or null when there are none; the
        // other path anchors a message deletion and a thread deletion on the last item of each
        // type.
        List<MailListItem<String>> newItems = getNewItems();
        if (ReferenceTableStateKeeper.getInstance(getContext()).isEnabled()) {
            RemoveObsoleteReferencesCmd.Params params = new RemoveObsoleteReferencesCmd.Params(
                    getLogin(),
                    getLoadParams().getContainerId(),
                    newItems.size() > 0 ? newItems.get(newItems.size() - 1) : null);
            return new RemoveObsoleteReferencesCmd(getContext(), params);
        }
        return new RemoveObsoleteGroupCommand(
                findLastOfClass(newItems, MailMessage.class),
                findLastOfClass(newItems, MailThread.class),
                getLoadParams(), getContext());
    }

    /**
     * Linear scan that keeps the last match; isAssignableFrom also accepts subclasses of
     * itemClass, and null is returned when nothing matches.
     */
    private <T> T findLastOfClass(List<?> items, Class<T> itemClass) {
        T found = null;
        for (Object item : items) {
            if (itemClass.isAssignableFrom(item.getClass())) {
                found = (T) item;
            }
        }
        return found;
    }

    @Override
    protected void setServerTimestamp(MailBoxFolder container, long serverLastModified) {
        super.setServerTimestamp(container, serverLastModified);
        // Also stored as messages-last-modified, which getServerTimestamp reads back when the next
        // request parameters are built.
        container.setMessagesLastModified(serverLastModified);
    }

    @Override
    protected long getServerTimestamp(MailBoxFolder container) {
        return container.getMessagesLastModified();
    }

    @Override
    protected List<Command> createCommands(Collection<Long> folderIds, Collection<String> threadIds) {
        List<Command> cmds = new ArrayList<Command>();
        for (Long folderId : folderIds) {
            // Each affected folder gets its own check from offset 0 with a limit of 60; parameters
            // equal to this check's own are skipped.
            LoadMailsParams params = new LoadMailsParams<>(getLoadParams().getMailboxContext(), folderId, 0, 60);
            if (!(getLoadParams().equals(params))) {
                cmds.add(new CheckNewSmart(context, params));
            }
        }
        for (String threadId : threadIds) {
            LoadMailsParams params = new LoadMailsParams<String>(getLoadParams().getMailboxContext(), threadId, 0, 60);
            // Each reported thread id gets a thread-message check with the same offset 0 and limit
            // 60.
            cmds.add(new CheckNewThreadMessages(context, params));
        }
        return cmds;
    }

    @Override
    boolean hasUnloadedMessages(List<MailListItem<String>> items, MailBoxFolder container, int offset) {
        // The items and offset arguments are not used; the result rests only on the count of
        // loaded messages against the folder's message count.
        int folderMessageCount = getFolderMessageCount(container);
        return countLoadedMessages() < folderMessageCount;
    }

    /**
     * Counts over getNewItems: a message counts as 1 and a thread counts its message total in this
     * container's representation; e.g. two messages and a thread holding 3 here give 5, so a
     * folder count of 8 still reports unloaded messages.
     */
    private int countLoadedMessages() {
        List<MailListItem<String>> list = getNewItems();
        int count = 0;
        for (MailListItem<String> mailListItem : list) {
            if (mailListItem instanceof MailMessage) {
                count++;
            } else if (mailListItem instanceof MailThread) {
                count += ((MailThread) mailListItem).getRepresentationByFolder(getContainer()).getMessagesCount();
            }
        }
        return count;
    }

    @Override
    long getTotalCount() {
        return getFolderMessageCount(getContainer());
    }

    @Override
    Command<?, ?> createLoadCommand(LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        return getLoadParams().getMailboxContext().getTransport().loadBatchStatus(getContext(), loadParams, requestInitiator);
    }

    @Override
    Command<?, ?> createMergeCommand(List<MailListItem<String>> items, int offset) {
        // With the reference table enabled, the ordered list from the response is merged and the
        // items argument is not used; otherwise the separate lists and the account-state flag go
        // to MergeGroupCommand.
        if (ReferenceTableStateKeeper.getInstance(getContext()).isEnabled()) {
            MergeOrderedMailListCommand.Params params = new MergeOrderedMailListCommand.Params(
                    new ArrayList<>(listItems),
                    getLoadParams().getAccount(),
                    getLoadParams().getContainerId(),
                    offset,
                    getLoadParams().getLimit());
            return new MergeOrderedMailListCommand(getContext(), params, false, false);
        }
        return new MergeGroupCommand(
                messages,
                threads,
                metaThreads,
                getLoadParams(),
                offset, forceMerge, getLoadParams().getMailboxContext(), getContext(), serverHasChanges);
    }

    @Override
    void handleResult(RequestMailItemsResult<MailListItem<String>, MailBoxFolder> result) {
        // The cast assumes every result reaching this check is a batch smart-status result. The
        // fields are filled before super.handleResult so they are in place for commands built
        // during that call; a response with no section for this container keeps the previous
        // values.
        BatchSmartStatusCommand.Result batchResult = (BatchSmartStatusCommand.Result) result;
        BatchSmartStatusCommand.Result.FoldersContent content = (BatchSmartStatusCommand.Result.FoldersContent) batchResult
                .getContentMap().get(getLoadParams().getContainerId());
        if (content != null) {
            messages = new ArrayList<>(content.getMessages());
            threads = new ArrayList<>(content.getThreads());
            metaThreads = new ArrayList<>(content.getMetaThreads());
            // Keeps the value returned by updateAccountState, which is later passed to
            // MergeGroupCommand.
            serverHasChanges = commitAccountState(content.hasServerChanges());
            listItems = new ArrayList<>(content.getOrderedItems());
        }
        super.handleResult(result);
    }

    private boolean serverHasChanges;

    private boolean commitAccountState(boolean hasChanges) {
        final String account = getLoadParams().getAccount();
        return CommonDataManager.getInstance(getContext()).updateAccountState(account, hasChanges, null);
    }

    @Override
    @Nullable
    protected <V> V onExecuteCommand(Command<?, V> command, ExecutorSelector selector) throws JSONException {
        V result = super.onExecuteCommand(command, selector);
        if (command instanceof MergeGroupCommand) {
            final MergeGroupCommand mergeGroupCommand = (MergeGroupCommand) command;
            // After a group merge runs, the folders it reports replace the check's folder set
            // through setFolders.
            setFolders(mergeGroupCommand.getFolders());
        }
        return result;
    }

    @Override
    int computeNextOffset() {
        // Clamps the base offset to the last message index: a base of 120 with 50 messages gives
        // 49, and a folder with 0 messages gives -1, which is raised to 0.
        return Math.max(Math.min(super.computeNextOffset(), getFolderMessageCount(getContainer()) - 1), 0);
    }

    @Override
    protected void onItemsMerged(List<MailListItem<String>> items) {
        super.onItemsMerged(items);
        if (!items.isEmpty()) {
            // Keeps the largest id by String.compareTo, which compares text rather than numbers,
            // so "9" ranks above "10"; for a thread, the id used is its last message in this
            // container.
            String lastMessageId = "";
            for (MailListItem<String> item : items) {
                String itemId = "";
                if (item instanceof MailMessage) {
                    itemId = ((MailMessage) item).getMailMessageId();
                } else if (item instanceof MailThread) {
                    itemId = ((MailThread) item).getLastMessageId(getContainer().getId());
                }
                if (lastMessageId.compareTo(itemId) < 0) {
                    lastMessageId = itemId;
                }
            }
            // Runs only for a non-empty list; the chosen id is written onto the container.
            getContainer().setServerLastMessageId(lastMessageId);
        }
    }

    /**
     * Builds up to two deletion commands and skips each one whose anchor item is null; with both
     * null the group stays empty.
     */
    private static class RemoveObsoleteGroupCommand extends CommandGroup {
        RemoveObsoleteGroupCommand(MailMessage lastMessage, MailThread lastThread, LoadMailsParams<Long> loadParams, Context context) {
            if (lastMessage != null) {
                addMessageDeletion(context, lastMessage, loadParams);
            }
            if (lastThread != null) {
                addThreadDeletion(context, lastThread, loadParams);
            }
        }

        private void addMessageDeletion(Context context, MailMessage message, LoadMailsParams<Long> loadParams) {
            addCommand(new DeleteObsoleteMessages(context,
                    new DeleteObsoleteMessages.Params<>(loadParams, message.getId(), "mFolder")));
        }

        private void addThreadDeletion(Context context, MailThread thread, LoadMailsParams<Long> loadParams) {
            // The thread deletion is anchored on the thread's last message id within the checked
            // container.
            String lastMessageId = thread.getLastMessageId(loadParams.getContainerId());
            DeleteObsoleteThreads.Params cmdParams = new DeleteObsoleteThreads.Params(loadParams, lastMessageId);
            addCommand(new DeleteObsoleteThreads(context, cmdParams));
        }
    }

}
