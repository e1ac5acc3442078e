/*
 * Walks the current folder's threads one at a time and syncs the headers of threads whose stored
 * messages look incomplete. The constructor queues a thread selection, and its items fill
 * pendingThreads. loadNextThread takes each thread and queues a count of its stored messages in
 * its folder. The count decides whether a background thread sync is queued or the walk moves on,
 * and a finished sync also moves on, so only one thread is worked on at a time.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.CountThreadMessagesInFolderDbCmd;
import ru.pelraro.data.cmd.database.SelectThreadsInFolderDbCmd;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncThreadMessagesCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class HeadersInThreadsInFolderPrefetch extends OrdinaryPrefetch {

    private final Queue<MailThreadRepresentation> pendingThreads = new LinkedList<>();
    /**
     * The thread whose count or sync is in progress; it is read when the count result comes back.
     */
    private MailThreadRepresentation currentThread;

    public HeadersInThreadsInFolderPrefetch(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        addCommand(new SelectThreadsInFolderDbCmd(context, new SelectThreadsInFolderDbCmd.Params(mailboxContext.getFolderId(),
                mailboxContext.getProfile().getLogin(), 20)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(cmd, selector);
        if (cmd instanceof SelectThreadsInFolderDbCmd && result != null) {
            //noinspection unchecked
            AsyncDbHandler.CommonResponse<MailThreadRepresentation, ?> response = (AsyncDbHandler.CommonResponse<MailThreadRepresentation, ?>) result;
            // A null item list queues nothing, and the group ends after the selection.
            if (response.getItems() != null) {
                pendingThreads.addAll(response.getItems());
                loadNextThread();
            }
        } else if (cmd instanceof CountThreadMessagesInFolderDbCmd && result != null) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // Example: 5 stored messages out of 8 in the thread queue a sync; 5 out of 5, or 25
            // out of 30, move straight to the next thread. A null count result queues nothing,
            // which ends the walk.
            if (response.getCount() < 20 && response.getCount() < currentThread.getMessagesCount()) {
                loadThreadMessages();
            } else {
                loadNextThread();
            }
        } else if (cmd instanceof SyncThreadMessagesCommand) {
            // The walk continues however the sync ended.
            loadNextThread();
        }
        return result;
    }

    private void loadThreadMessages() {
        LoadMailsParams params = new LoadMailsParams<>(getMailboxContext(), currentThread.getMailThread().getId(),
                0, 20);
        addCommand(SyncCommandBuilder.obtain(context)
                .withInitiator(RequestInitiator.BACKGROUND)
                .threadMessagesCommand(params));
    }

    /**
     * Each call starts work on at most one thread, and the recursion goes as deep as the run of
     * consecutive threads with no messages.
     */
    private void loadNextThread() {
        if (!pendingThreads.isEmpty()) {
            currentThread = pendingThreads.poll();
            // Threads with no messages queue nothing and are skipped in favour of the next waiting
            // thread.
            if (currentThread.getMessagesCount() > 0) {
                addCommand(new CountThreadMessagesInFolderDbCmd(context,
                        new CountThreadMessagesInFolderDbCmd.Params(getLogin(),
                                currentThread.getMailThread().getId(),
                                currentThread.getFolderId())));
            } else {
                loadNextThread();
            }
        }
    }
}
