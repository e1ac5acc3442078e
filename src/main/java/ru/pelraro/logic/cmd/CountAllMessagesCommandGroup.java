/*
 * Counts server messages from the senders of the given messages and threads. The constructor
 * queues a database lookup of unique senders. When that lookup finishes, onExecuteCommand reduces
 * the senders to distinct plain emails and runs a CountAllRequestCmd, blocking for up to 5
 * seconds. The group result becomes OK carrying a Result with the emails and the count, or ERROR
 * if any step fails.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetUniqueSendersByIdsDbCmd;
import ru.pelraro.data.cmd.server.CountAllRequestCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CountAllMessagesCommandGroup")
public class CountAllMessagesCommandGroup extends AuthorizedCommandImpl {
    private final static Log log = Log.getLog(CountAllMessagesCommandGroup.class);
    /**
     * The folder id of the context limits both the sender lookup and the server count.
     */
    private final long mailboxId;
    private final boolean unreadOnly;

    public CountAllMessagesCommandGroup(Context context, MailboxContext mailboxContext, List<String> messagesIds, List<String> threadIds, boolean unreadOnly) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        // The database lookup uses the profile login, while the super constructor gets its login
        // from MailboxContextUtil.
        String account = mailboxContext.getProfile().getLogin();
        mailboxId = mailboxContext.getFolderId();
        this.unreadOnly = unreadOnly;

        GetUniqueSendersByIdsDbCmd.Params getEmailsParams = new GetUniqueSendersByIdsDbCmd.Params(account, mailboxId, messagesIds, threadIds);
        addCommand(new GetUniqueSendersByIdsDbCmd(context, getEmailsParams));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T response = super.onExecuteCommand(command, executorSelector);
        if (command instanceof GetUniqueSendersByIdsDbCmd) {
            Collection<String> emails = extractSenderEmails(response);
            // A null or empty sender collection ends the group with ERROR, and no server request
            // is made.
            if (emails != null && emails.size() > 0) {
                executeCountRequest(executorSelector, getUniqueEmails(emails));
            } else {
                log.e("Unable to get emails of senders");
                setResult(new CommandStatus.ERROR<CountAllMessagesCommandGroup.Result>());
            }
        }
        return response;
    }

    /**
     * Executes synchronously on the caller's thread. An interrupt, an execution failure or a
     * timeout after 5 seconds gives ERROR carrying the exception. Any status other than OK gives
     * ERROR with no exception.
     */
    private void executeCountRequest(ExecutorSelector executorSelector, List<String> senderEmails) {
        try {
            Command<?, CommandStatus<?>> countRequest = createCountRequest(senderEmails);
            CommandStatus<?> status = countRequest.execute(executorSelector).get(5, TimeUnit.SECONDS);
            if (status instanceof CommandStatus.OK) {
                // Unchecked cast: assumes an OK count status carries an Integer.
                int count = ((CommandStatus.OK<Integer>) status).getData();
                String[] emails = senderEmails.toArray(new String[senderEmails.size()]);
                setResult(new CommandStatus.OK<>(new Result(emails, count)));
            } else {
                setResult(new CommandStatus.ERROR<CountAllMessagesCommandGroup.Result>());
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            setResult(new CommandStatus.ERROR<CountAllMessagesCommandGroup.Result>(e));
        }
    }

    private CountAllRequestCmd createCountRequest(List<String> senderEmail) {
        CountAllRequestCmd.Params countParams = new CountAllRequestCmd.Params(mailboxId, senderEmail, unreadOnly, getLogin(), getFolderState());
        return new CountAllRequestCmd(getContext(), countParams);
    }

    @Nullable
    private Collection<String> extractSenderEmails(Object response) {
        // Any response that is not a CommonResponse gives null, which the caller treats as an
        // error.
        if (response instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse<String, ?> typedResponse = (AsyncDbHandler.CommonResponse<String, ?>) response;
            return (Collection<String>) typedResponse.getPayload();
        }
        return null;
    }

    /**
     * Each entry is parsed and reduced to its bare email, so two alias forms of the same address
     * become one entry. The list order follows the HashSet, not the input.
     */
    private List<String> getUniqueEmails(Collection<String> emailsWithAlias) {
        Set<String> emails = new HashSet<>();
        for (String s : emailsWithAlias) {
            emails.add(new ParsedAddress(s).getEmail());
        }
        return new ArrayList<>(emails);
    }

    /**
     * Clones the sender array both when it is stored and when it is returned, so callers cannot
     * change the held array.
     */
    public static class Result {
        private final String[] senderEmails;
        private final int count;

        public Result(String[] senderEmails, int count) {
            this.senderEmails = senderEmails.clone();
            this.count = count;
        }

        public String[] getSenderEmails() {
            return senderEmails.clone();
        }

        public int getCount() {
            return count;
        }
    }

}
