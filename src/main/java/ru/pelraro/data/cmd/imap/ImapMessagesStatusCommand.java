/*
 * Fetches a page of messages for one folder over IMAP, together with the folder list their counts
 * belong to. Depending on state, onStoreReady goes straight to messages, loads the single
 * container folder from the database, or loads all folders from the server. onExecuteCommand
 * chains each finished step to the next through the shared folders list. When messages arrive they
 * are sorted, the refreshed folder replaces its entry, and both lists become the group result.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadFolderDirect;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.RequestMailItemsResult;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;

class ImapMessagesStatusCommand extends ImapCommandGroup {

    /**
     * Null until a folder step completes; then either a one-element list from the database or the
     * full server list, which replaceFolder edits in place.
     */
    private List<MailBoxFolder> folders;
    private final LoadMailsParams<Long> loadParams;
    private final RequestInitiator initiator;

    public ImapMessagesStatusCommand(Context context, LoadMailsParams<Long> loadParams, RequestInitiator initiator) {
        super(context, MailboxContextUtil.getLogin(loadParams.getMailboxContext()),
                MailboxContextUtil.asFolderState(loadParams.getMailboxContext()));
        this.loadParams = loadParams;
        this.initiator = initiator;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // Folders known from an earlier step skip straight to loading messages for the container.
        if (folders != null) {
            loadMessages(findContainerFolder());
        } else if (!isManualFirstPage()) {
            loadFolder();
        } else {
            loadFolders();
        }
    }

    private void loadFolder() {
        AccountAndIDParams<Long> params = new AccountAndIDParams<>(loadParams.getContainerId(), loadParams.getAccount());
        addCommand(new LoadFolderDirect(getContext(), params));
    }

    /**
     * True only for a manual request for container id 0 at offset 0; that case fetches the full
     * folder list from the server instead of one folder from the database.
     */
    private boolean isManualFirstPage() {
        return initiator == RequestInitiator.MANUAL && (loadParams.getContainerId().longValue() == 0L && loadParams.getOffset() == 0);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(command, selector);
        if (command instanceof LoadFolderDirect) {
            AsyncDbHandler.CommonResponse taskResult = (AsyncDbHandler.CommonResponse) result;
            if (taskResult == null || taskResult.hasException() || !(taskResult.getPayload() instanceof MailBoxFolder)) {
                // A clean response with no payload means the folder isn't stored locally, so it
                // falls back to the server folder list; a null response, an exception or a payload
                // of another type aborts.
                if (taskResult != null && !taskResult.hasException() && taskResult.getPayload() == null) {
                    loadFolders();
                } else {
                    abort(new CommandStatus.ERROR(taskResult));
                }
            } else {
                MailBoxFolder folder = (MailBoxFolder) taskResult.getPayload();
                // Arrays.asList gives a fixed-size list, which still supports the set call used by
                // replaceFolder.
                folders = Arrays.asList(folder);
                loadMessages(folder);
            }
        } else if (command instanceof ImapLoadFoldersCommand && result instanceof CommandStatus.OK) {
            CommandStatus.OK foldersResult = (CommandStatus.OK) result;
            // Copied into an ArrayList so the folder list owned here can be edited without
            // touching the command's data.
            folders = new ArrayList<>((Collection<MailBoxFolder>) foldersResult.getData());
            MailBoxFolder containerFolder = findContainerFolder();
            if (containerFolder != null) {
                loadMessages(containerFolder);
            } else {
                // A container id absent from the server list aborts with a generic error.
                abort(new CommandStatus.ERROR());
            }
        } else if (command instanceof ImapLoadMessagesCommand && result instanceof CommandStatus.OK) {
            CommandStatus.OK status = (CommandStatus.OK) result;
            List<MailMessage> messages = ((ImapLoadMessagesCommand.Result) status.getData()).getMessages();
            // Sorted in place with DateComparator, so the list from the load result is itself
            // reordered.
            messages = sortByDate(messages);
            // Swaps in the folder returned with the messages, matched by id; an id not in folders
            // throws IllegalStateException.
            replaceFolder(((ImapLoadMessagesCommand.Result) status.getData()).getFolder());
            if (messages != null && folders != null) {
                setResult(new CommandStatus.OK<>(new Result(folders, messages)));
            } else {
                abort(new CommandStatus.ERROR());
            }
        }
        return result;
    }

    private void replaceFolder(MailBoxFolder newFolder) {
        int index = -1;
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getId().equals(newFolder.getId())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            throw new IllegalStateException("Cannot find updated folder in previously loaded list");
        }
        folders.set(index, newFolder);
    }

    private void loadMessages(MailBoxFolder folder) {
        // The page is Range.create(offset, limit) taken unchanged from the request, and the
        // command uses the store from getStore().
        ImapLoadMessagesCommand.Params specification = new ImapLoadMessagesCommand.Params(folder,
                Range.create(loadParams.getOffset(), loadParams.getLimit()));
        addCommand(new ImapLoadMessagesCommand(specification, getStore()));
    }

    private void loadFolders() {
        addCommand(new ImapLoadFoldersCommand(getContext(), getProviderInfo(), getLogin(), getStore()));
    }

    private List<MailMessage> sortByDate(List<MailMessage> notSortedMessages) {
        Collections.sort(notSortedMessages, new DateComparator());
        return notSortedMessages;
    }

    @Nullable
    private MailBoxFolder findContainerFolder() {
        for (MailBoxFolder folder : folders) {
            if (folder.getId().equals(loadParams.getContainerId())) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Group result handed back in the OK status; the constructor copies both lists, so later edits
     * to folders don't change it.
     */
    private static class Result implements RequestMailItemsResult<MailMessage, MailBoxFolder> {
        private final List<MailBoxFolder> folders;
        private final List<MailMessage> messages;

        public Result(List<MailBoxFolder> folders, List<MailMessage> messages) {
            this.folders = new ArrayList<MailBoxFolder>(folders);
            this.messages = new ArrayList<MailMessage>(messages);
        }

        @Override
        public Collection<MailMessage> getItems() {
            return messages;
        }

        @Override
        public Collection<MailBoxFolder> getItemIds() {
            return folders;
        }

        @Override
        public boolean hasMore() {
            // As in MessagesStatusCommand: true would make CheckNewItemsBase merge these folders as
            // the account's whole folder list (dropping every other folder); false updates their
            // counters only.
            return false;
        }

        /**
         * No total is reported; callers always get 0.
         */
        @Override
        public long getTotalCount() {
            return 0;
        }
    }
}
