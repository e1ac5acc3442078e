/*
 * Loads one message from the local database by id. If exactly one row comes back, it runs
 * ImapLoadContentCommandGroup for it and takes that group's result as its own. This group does no
 * IMAP login itself; the nested group does.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadMessageDbCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;

class ImapGetMessageContentCommandGroup extends CommandGroup {

    private final Context context;
    private final MailboxContext mailboxContext;

    public ImapGetMessageContentCommandGroup(Context context, MailboxContext mailboxContext, String id) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        addCommand(new LoadMessageDbCmd(context, new AccountAndIDParams<>(id, mailboxContext.getProfile().getLogin())));
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        Object result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof LoadMessageDbCmd) {
            AsyncDbHandler.CommonResponse<MailMessage, ?> response = ((AsyncDbHandler.CommonResponse<MailMessage, ?>) result);
            // A null response, a stored exception, or any count other than one item (for example
            // zero or two) sets ERROR. Nothing more is queued in those cases, so the group ends
            // there.
            if (response == null) {
                setResult(new CommandStatus.ERROR<>());
            } else if (response.hasException()) {
                // This ERROR carries the database exception so the caller can see the cause.
                setResult(new CommandStatus.ERROR<>(response.getException()));
            } else if (response.getItems() == null || response.getItems().size() != 1) {
                setResult(new CommandStatus.ERROR<Object>());
            } else {
                MailMessage message = response.getItems().get(0);
                addCommand(new ImapLoadContentCommandGroup(context, mailboxContext, message));
            }
        } else if (command instanceof ImapLoadContentCommandGroup) {
            // The nested group's result is passed on unchanged, whether it is OK, ERROR or
            // CANCELLED.
            setResult(result);
        }
        return (T) result;
    }
}
