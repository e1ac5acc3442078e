/*
 * Checks one mail thread for new messages by filling in the thread-specific steps of
 * CheckNewItemsBase. The thread is the container: LoadThread reads it from the database,
 * ThreadRequestCommand requests pages of it, and MergeThreadMessages merges each received chunk.
 * The thread's message count limits paging and the next offset, and its last-modified value serves
 * as the server timestamp. Threads and folders reported as updated get follow-up checks. Cleanup
 * builds a DeleteObsoleteMessages command keyed on the last collected new message.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.DeleteObsoleteMessages;
import ru.pelraro.data.cmd.database.LoadEntity;
import ru.pelraro.data.cmd.database.LoadThread;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeMailItems;
import ru.pelraro.data.cmd.database.MergeThreadMessages;
import ru.pelraro.data.cmd.database.MergeThreads;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ThreadRequestCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.network.AccountAndIDParams;

public class CheckNewThreadMessages extends CheckNewItemsBase<MailMessage, String, MailThread> {

    public CheckNewThreadMessages(Context context, LoadMailsParams<String> params) {
        super(context, params);
    }

    public CheckNewThreadMessages(Context context, LoadMailsParams<String> params, RequestInitiator fromUser) {
        super(context, params, fromUser);
    }

    @Override
    Command createMergeCommand(List<MailMessage> merged, int size) {
        return createMergeMessagesChunk(merged, size);
    }

    @Override
    boolean hasUnloadedMessages(List<MailMessage> merged, MailThread container, int before) {
        // Compares the position reached before this chunk with the thread's total message count,
        // so it does not look at the merged list at all; for example, before 60 with 75 messages
        // gives true, and before 75 gives false.
        return before < getMessagesCount(container);
    }

    @Override
    long getTotalCount() {
        return getMessagesCount(getContainer());
    }

    int getMessagesCount(MailThread container) {
        return container.getMessagesCount();
    }

    @Override
    protected void setServerTimestamp(MailThread container, long value) {
        container.setLastModified(value);
    }

    @Override
    protected long getServerTimestamp(MailThread container) {
        return container.getLastModified();
    }

    @Override
    protected List<Command> createCommands(Collection<Long> updatedFolders, Collection<String> updatedThreads) {
        List<Command> commands = new ArrayList<>();
        for (String threadId : updatedThreads) {
            LoadMailsParams<String> params = new LoadMailsParams<>(getLoadParams().getMailboxContext(),
                    threadId,
                    0,
                    60);
            if (!getLoadParams().equals(params)) {
                commands.add(new CheckNewThreadMessages(context, params));
            }
        }
        for (Long folderId : updatedFolders) {
            LoadMailsParams<Long> params = new LoadMailsParams<>(getLoadParams().getMailboxContext(),
                    folderId,
                    0,
                    60);
            commands.add(new CheckNewThreads(context, params));
        }
        return commands;
    }

    @Override
    LoadEntity<String, MailThread> createLoadEntity(AccountAndIDParams<String> params) {
        return new LoadThread(context, params);
    }

    @Override
    Command<?, ?> createLoadCommand(LoadMailsParams<String> params, RequestInitiator fromUser) {
        // The page size comes from getPageLimit() and not from the limit held in params, and the
        // request initiator is passed through unchanged.
        return new ThreadRequestCommand(context, new ThreadRequestCommand.Params(params, getPageLimit(), fromUser));
    }

    @Override
    Command createPageCommand(List<MailThread> loadedMessages) {
        // A loaded page of thread containers is merged through findContainer.
        return findContainer(loadedMessages);
    }

    MergeChunkToDb<? extends MergeChunkToDb.Params<MailMessage>, MailMessage, Integer> createMergeMessagesChunk(List<MailMessage> merged, int before) {
        return new MergeThreadMessages(context, new MergeMailItems.Params<>(merged, getLoadParams(), before));
    }

    MergeChunkToDb<? extends MergeChunkToDb.Params<MailThread>, ?, Integer> findContainer(List<MailThread> loadedItems) {

        // The folder id stays 0 when the thread has no representations. Otherwise it comes from
        // the first element the collection yields, which depends on that collection's order.
        long folderId = 0;
        Collection<MailThreadRepresentation> threadRepresentations = getContainer().getMailThreadRepresentations();
        if (threadRepresentations.size() > 0) {
            folderId = threadRepresentations.toArray(new MailThreadRepresentation[threadRepresentations.size()])[0].getFolderId();
        }
        return new MergeThreads(context, new MergeThreads.Params(getLoadedItems(), folderId, getLoadParams().getAccount(), false, false));
    }

    @Override
    Command<?, ?> createSyncCommand(List<MailThread> loadedMessages) {
        // Syncing is not supported here, so any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    DatabaseCommandBase<?, MailMessage, Integer> createCleanupCommand() {
        // Takes the last element of the new-items list, so this must only run when at least one
        // new item exists; an empty list throws IndexOutOfBoundsException. The "mail_thread_id"
        // string is passed as the column name.
        MailMessage lastMessageBeforeError = getNewItems().get(getNewItems().size() - 1);
        return new DeleteObsoleteMessages(context, new DeleteObsoleteMessages.Params<>(getLoadParams(), lastMessageBeforeError.getId(), "mail_thread_id"));
    }

    /**
     * Clamps the base offset to the range 0 to count - 1. For example, a base value of 120 on a
     * 75-message thread gives 74. A thread with 0 messages gives min(...,-1) = -1 and then
     * max(-1,0) = 0.
     */
    @Override
    int computeNextOffset() {
        // keep the offset inside the thread's message range
        return Math.max(Math.min(super.computeNextOffset(), getMessagesCount(getContainer()) - 1), 0);
    }
}
