/*
 * Refreshes the stored transaction state of the money attachments of one message. The group starts
 * with a server request for the message's attachments. When that request returns OK,
 * onExecuteCommand appends one database update per money attachment, using its transaction id and
 * state. Each update that succeeds then notifies observers of the AttachMoney content URI. A
 * failed request or a message without money attachments ends the group after the request.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.UpdateAttachMoney;
import ru.pelraro.data.cmd.database.UpdateAttachMoneyTransactionState;
import ru.pelraro.data.cmd.server.MessageAttachesRequestCommand;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBase;

public class RefreshMoneyAttachesCmd extends CommandGroup {
    private final Context appContext;

    public RefreshMoneyAttachesCmd(Context context, MailboxContext mailboxContext, String accountName, String messageId){
        // The application context is kept because it is used again later, when the update commands
        // are created during execution.
        appContext = context.getApplicationContext();
        MessageAttachesRequestCommand command = new MessageAttachesRequestCommand(appContext, new MessageAttachesRequestCommand.Params(accountName, messageId, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)));
        addCommand(command);
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        // The base call executes the command first; the checks below read the stored result of the
        // command that just ran.
        R result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof MessageAttachesRequestCommand){
            CommandStatus status = (CommandStatus) ((MessageAttachesRequestCommand)command).getResult();
            // On a non-OK status nothing is appended, so no database update or notification
            // follows.
            if (ServerCommandBase.statusOK(status)){
                MessageAttachesRequestCommand.Result attaches = (MessageAttachesRequestCommand.Result) status.getData();
                // An empty list appends nothing; three money attachments would append three
                // separate update commands.
                for (AttachMoney attach : attaches.getMoneyAttaches()) {
                    UpdateAttachMoneyTransactionState updateAttach = new UpdateAttachMoneyTransactionState(appContext, new UpdateAttachMoney.Params<>(attach.getTransactionId(), attach.getTransactionState()));
                    addCommand(updateAttach);
                }
            }

        } else if (command instanceof UpdateAttachMoneyTransactionState){
            // Each successful update sends its own notification, so three updated attachments
            // produce three notifications for the same URI.
            if (DatabaseCommandBase.isSuccessful(((UpdateAttachMoneyTransactionState) command).getResult())){
                final CommonDataManager dataManager = CommonDataManager.getInstance(appContext);
                dataManager.notifyResourceChanged(AttachMoney.CONTENT_URI);
            }
        }
        // The result from the base call is returned unchanged.
        return result;
    }
}
