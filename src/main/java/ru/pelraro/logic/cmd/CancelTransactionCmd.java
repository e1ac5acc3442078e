/*
 * Wraps one server cancel request for a transaction under the mailbox's login. It copies the
 * request's CommandStatus onto this command so callers, such as the cancel-all group, can read
 * success or failure from getResult.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.CancelTransactionRequest;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class CancelTransactionCmd extends AuthorizedCommandImpl {

    private final String transactionId;

    public CancelTransactionCmd(Context context, MailboxContext mailboxContext, String transactionId) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.transactionId = transactionId;
        CancelTransactionRequest request = new CancelTransactionRequest(context, new CancelTransactionRequest.Params(mailboxContext, transactionId));
        addCommand(request);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(cmd, executorSelector);
        if (cmd instanceof CancelTransactionRequest) {
            CommandStatus commandStatus = (CommandStatus) ((CancelTransactionRequest) cmd).getResult();
            // Without this, the outcome of the server request would not be visible as this
            // command's status.
            setCommandStatus(commandStatus);
        }
        return result;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
