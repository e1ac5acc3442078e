/*
 * Collects the mails of the current folder's threads from the database and returns them sorted.
 * The constructor queues a thread selection for the folder and login, and its items fill a queue.
 * Each thread's messages are then selected in turn through a command made by the subclass, and
 * every finished selection starts the next one. onExecute returns the collected mails after
 * sorting them with UnreadFirstMailsComparator.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.cmd.database.SelectThreadsInFolderDbCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public abstract class BaseMailsInThreadsInFoldersSelectCmd extends CommandGroup {

    /**
     * Collects the items from every per-thread selection; they stay in thread order until sorted.
     */
    private final List<MailMessage> collectedMails = new ArrayList<>();
    /**
     * Threads still waiting for their message selection; one is removed each time a selection
     * finishes.
     */
    private final Queue<MailThreadRepresentation> threadsQueue = new LinkedList<>();
    private final MailboxContext mailboxContext;
    private final Context context;

    public BaseMailsInThreadsInFoldersSelectCmd(MailboxContext mailboxContext, Context context) {
        this.mailboxContext = mailboxContext;
        this.context = context;
        addCommand(new SelectThreadsInFolderDbCmd(context,
                new SelectThreadsInFolderDbCmd.Params(mailboxContext.getFolderId(),
                        mailboxContext.getProfile().getLogin(), 20)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(cmd, selector);
        if (cmd instanceof SelectThreadsInFolderDbCmd && result != null) {
            //noinspection unchecked
            AsyncDbHandler.CommonResponse<MailThreadRepresentation, ?> response =
                    (AsyncDbHandler.CommonResponse<MailThreadRepresentation, ?>) result;
            // An empty or missing item list queues nothing more, so the result is an empty list.
            if (response.getItems() != null && response.getItems().size() > 0) {
                threadsQueue.addAll(response.getItems());
                loadNextThreadMessages();
            }
        } else if (cmd instanceof SelectMessagesInThreadDbCmd) {
            //noinspection unchecked
            AsyncDbHandler.CommonResponse<MailMessage, ?> response = (AsyncDbHandler.CommonResponse<MailMessage, ?>) result;
            // A null response or item list adds nothing but still moves on, so one empty thread
            // does not stop the rest.
            if (response != null && response.getItems() != null) {
                collectedMails.addAll(response.getItems());
            }
            loadNextThreadMessages();
        }
        return result;
    }

    @Override
    protected Object onExecute(ExecutorSelector selector) throws JSONException {
        // collectedMails is filled by the callbacks in onExecuteCommand; it is sorted once
        // super.onExecute returns and then handed back as the result.
        super.onExecute(selector);
        sortMails();
        return collectedMails;
    }

    private void sortMails() {
        Collections.sort(collectedMails, new UnreadFirstMailsComparator(getMailboxContext().getFolderId()));
    }

    private void loadNextThreadMessages() {
        if (!threadsQueue.isEmpty()) {
            // The thread id comes from the head of the queue, which poll removes; the subclass
            // decides the concrete command type.
            addCommand(createMessagesInThreadCmd(new SelectMessagesInThreadDbCmd.Params(mailboxContext.getProfile().getLogin(),
                    threadsQueue.poll().getMailThread().getId(), 20)));
        }
    }

    public Context getContext() {
        return context;
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    /**
     * Must return a SelectMessagesInThreadDbCmd or a subclass of it, so that the instanceof check
     * in onExecuteCommand routes its result.
     */
    @NonNull
    protected abstract SelectMessagesInThreadDbCmd createMessagesInThreadCmd(SelectMessagesInThreadDbCmd.Params params);
}
