/*
 * Stages an outgoing message in two steps: it copies the message's remote attachments, then
 * inserts its send parameters into the database. The constructor fixes that order.
 * onExecuteCommand checks each child's result as it finishes: after a failed copy it cancels the
 * remaining step, and it exposes only a successful insert as the group's own result.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.CopyRemoteAttachesCmd;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.InsertSendMessageParamsCmd;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBase;

public class PrepareAndInsertMessageParamsCmd extends CommandGroup {
    public PrepareAndInsertMessageParamsCmd(Context context, SendMessagePersistParamsImpl messageParams) {
        super();
        // Remote attachments are copied first; the params are inserted only if copying succeeded
        addCommand(new CopyRemoteAttachesCmd(messageParams.getAttachInfos(), context));
        addCommand(new InsertSendMessageParamsCmd(context, messageParams));
    }

    /**
     * Runs the child through the base group, then reacts by the child's type. A copy whose status
     * is not OK clears the queued insert. A successful insert becomes the group result. A failed
     * insert leaves the group result untouched here. The child's own result is always returned.
     */
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        Object result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof CopyRemoteAttachesCmd && !ServerCommandBase.statusOK(result)) {
            removeAllCommands();
        } else if (command instanceof InsertSendMessageParamsCmd) {
            if (DatabaseCommandBase.isSuccessful(result)) {
                setResult(result);
            }
        }
        return (T) result;
    }
}
