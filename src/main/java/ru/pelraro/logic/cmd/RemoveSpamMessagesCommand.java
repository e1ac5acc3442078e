/*
 * Marks the given messages and threads for removal from spam. It first looks up the unique senders
 * of those ids, then sets change bit 3 on the threads and on the messages, skipping whichever list
 * is empty. When the sender lookup returns emails, onExecuteCommand appends a pending operation
 * for those emails with the same login, folder and notifyServer flag. The group's result is
 * overwritten by each executed command, so it ends as the result of whichever command ran last.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetUniqueSendersByIdsDbCmd;
import ru.pelraro.data.cmd.database.InsertPendingOperationsCmd;
import ru.pelraro.data.cmd.database.UpdateMessagesMaskCommand;
import ru.pelraro.data.cmd.database.UpdateThreadsMaskCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class RemoveSpamMessagesCommand extends CommandGroup {

    private final String login;
    private final Context context;
    private final long folderId;
    private final boolean notifyServer;

    public RemoveSpamMessagesCommand(Context context, MailboxContext mailboxContext, List<String> messageIds, List<String> threadIds, boolean notifyServer) {
        this.context = context;
        this.login = mailboxContext.getProfile().getLogin();
        this.folderId = mailboxContext.getFolderId();
        this.notifyServer = notifyServer;

        // The sender lookup is added first, before the mask updates below.
        GetUniqueSendersByIdsDbCmd.Params params = new GetUniqueSendersByIdsDbCmd.Params(login, folderId, messageIds, threadIds);
        addCommand(new GetUniqueSendersByIdsDbCmd(context, params));

        // An empty thread list adds no thread update; the message list is handled the same way
        // below.
        if (!threadIds.isEmpty()) {
            UpdateThreadsMaskCommand.Params threadParams = new UpdateThreadsMaskCommand.Params(login, 3, threadIds.toArray(new String[]{}), folderId, true, notifyServer);
            addCommand(new UpdateThreadsMaskCommand(context, threadParams));
        }

        if (!messageIds.isEmpty()) {
            UpdateMessagesMaskCommand.Params messageParams = new UpdateMessagesMaskCommand.Params(login, 3, messageIds.toArray(new String[]{}), true, notifyServer);
            addCommand(new UpdateMessagesMaskCommand(context, messageParams));
        }
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {

        R result = super.onExecuteCommand(command, executorSelector);

        if (command instanceof GetUniqueSendersByIdsDbCmd) {
            // Null means the result was not a CommonResponse or held no sender addresses.
            String[] emails = extractSenders(result);
            if (emails != null) {
                InsertPendingOperationsCmd.Params params = new InsertPendingOperationsCmd.Params(emails, login, folderId, notifyServer);
                addCommand(new InsertPendingOperationsCmd(context, params));
            } else {
                setResult(new CommandStatus.ERROR<>());
            }
        }
        // Every executed command replaces the group's result with its own.
        setResult(result);
        return result;
    }

    @Nullable
    private String[] extractSenders(Object result) {
        //noinspection unchecked
        if (result instanceof AsyncDbHandler.CommonResponse) {
            // The payload is treated as a collection of sender address strings.
            Collection<String> emailsCollection = (Collection<String>) ((AsyncDbHandler.CommonResponse) result).getPayload();
            if (emailsCollection != null && emailsCollection.size() > 0) {
                return uniqueEmails(emailsCollection);
            }
        }
        return null;
    }

    private String[] uniqueEmails(Collection<String> emailsCollection) {
        Set<String> emails = new HashSet<>();
        for (String email : emailsCollection) {
            // Each entry is reduced to its parsed email and collected in a set, so two messages
            // from the same sender give one entry.
            emails.add(new ParsedAddress(email).getEmail());
        }
        // The array follows HashSet iteration order, which is not the input order.
        return emails.toArray(new String[emails.size()]);
    }

}
