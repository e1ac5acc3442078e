/*
 * Sends locally changed flags for a mailbox folder to the server in three stages. A database query
 * queued at the front loads the changed mails. Once the IMAP store is ready, one
 * ImapMarkMailsCommand is queued per mail. After the last successful one, or early on a non-OK
 * result that isCommandFailed does not count as failed, a SetMessagesFlagCommand clears change
 * bits for the ids handled so far. Its database response becomes the group's result, and the
 * fields carry state between these onExecuteCommand callbacks.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class ImapMarkMailsCommandGroup extends ImapCommandGroup {

    private final Context context;
    private final MailboxContext mailboxContext;
    private List<MailMessage> changedMessages;
    /**
     * Ids of every ImapMarkMailsCommand that has finished, whatever its status; only these get
     * their change bits cleared.
     */
    private List<String> processedIds;
    private List<String> changedIds;

    public ImapMarkMailsCommandGroup(Context context, MailboxContext mailboxContext) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.context = context;
        this.mailboxContext = mailboxContext;
        processedIds = new ArrayList<>();
        SelectChangedMailsCommand.Params params = new SelectChangedMailsCommand.Params(MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext), 0, 1);
        // Added at the front so the changed mails are known before onStoreReady reads
        // changedMessages.
        addCommandAtFront(new SelectChangedMailsCommand(context, params));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(command, selector);
        if (command instanceof SelectChangedMailsCommand) {
            AsyncDbHandler.CommonResponse callResponse = (AsyncDbHandler.CommonResponse) result;
            // A missing response, or one with neither an exception nor a payload, aborts with a
            // generic error; a response carrying an exception aborts with that exception.
            if (callResponse == null || !callResponse.hasException() && callResponse.getPayload() == null) {
                abort(new CommandStatus.ERROR());
            } else if (callResponse.hasException()) {
                abort(new CommandStatus.ERROR(callResponse.getException()));
            } else {
                SelectChangedMailsCommand.Result loadedMessages = (SelectChangedMailsCommand.Result) callResponse.getPayload();
                changedIds = loadedMessages.getIds();
                changedMessages = loadedMessages.getMails();
                if (changedIds == null || changedMessages == null) {
                    abort(new CommandStatus.ERROR());
                } else if (changedIds.isEmpty() || changedMessages.isEmpty()) {
                    removeAllCommands();
                    setResult(new CommandStatus.OK<>());
                }
            }
        } else if (command instanceof ImapMarkMailsCommand) {
            // The id is recorded before the status is checked, so non-OK commands are also
            // included in the later database update.
            processedIds.add(((MailMessage) ((ImapMarkMailsCommand) command).getParams()).getId());
            if (command.getResult() instanceof CommandStatus.OK) {
                // Only the final successful mark command queues the database update, so it runs
                // once with all processed ids.
                if (!hasMoreCommands()) {
                    addSetFlagsCommand();
                }
            } else if (!SyncMailItemsCommand.isCommandFailed(command)) {
                removeAllCommands();
                addSetFlagsCommand();
            }
        } else if (command instanceof SetMessagesFlagCommand) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            if (response == null) {
                setResult(new CommandStatus.ERROR<>());
            } else if (response.hasException()) {
                setResult(new CommandStatus.ERROR<>(response.getException()));
            } else {
                setResult(new CommandStatus.OK<>());
            }
        }
        return result;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // Depends on changedMessages having been set by the select step; mark commands are
        // appended in list order.
        for (MailMessage changedMessage : changedMessages) {
            addCommand(new ImapMarkMailsCommand(changedMessage, store));
        }
    }

    private void addSetFlagsCommand() {
        // Removal params for indices 0 and 1 over a snapshot array of processedIds, for the
        // mailbox login.
        SetMessagesFlagCommand.Params setFlags = SetMessagesFlagCommand.Params.removeFlags(
                new int[]{0, 1},
                processedIds.toArray(new String[processedIds.size()]),
                MailboxContextUtil.getLogin(mailboxContext));

        addCommand(new SetMessagesFlagCommand(context, setFlags));
    }
}
