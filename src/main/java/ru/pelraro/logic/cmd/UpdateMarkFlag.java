/*
 * Authorized command that runs one database flag-changing sub-command and turns its
 * AsyncDbHandler.CommonResponse into a CommandStatus. One constructor builds UpdateMailMessageFlag
 * from a mark operation and message ids; the other queues a SetMessagesFlagCommand supplied by the
 * caller. Both take the login and folder state from the mailbox context.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.PersistentUndoHolder;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.database.UndoHolder;
import ru.pelraro.data.cmd.database.UpdateMailMessageFlag;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class UpdateMarkFlag extends AuthorizedCommandImpl {

    public UpdateMarkFlag(Context context, MailboxContext params, MarkOperation markOperation, String[] ids) {
        super(context, MailboxContextUtil.getLogin(params), MailboxContextUtil.asFolderState(params));
        // The sub-command gets the login and folder state already stored by the super constructor,
        // read back through getLogin and getFolderState.
        addCommand(new UpdateMailMessageFlag(context, new UpdateMailMessageFlag.Params(markOperation, ids, getLogin(), getFolderState())));
    }

    public UpdateMarkFlag(Context context, MailboxContext params, SetMessagesFlagCommand setMessagesFlagCommand) {
        super(context, MailboxContextUtil.getLogin(params), MailboxContextUtil.asFolderState(params));
        addCommand(setMessagesFlagCommand);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(cmd, selector);
        // Results of any other type pass through unchanged.
        if (result instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) result;
            if (commonResponse.isSuccess()) {
                UndoHolder response;
                final UndoHolder undo = commonResponse.getUndo();
                // When the response carries no undo, a PersistentUndoHolder built from the context
                // is used instead, so a successful status always holds an undo holder.
                if (undo == null) {
                    response = new PersistentUndoHolder(getContext());
                } else {
                    response = undo;
                }
                result = (T) new CommandStatus.OK<>(response);
                // The converted status is both returned and stored through setResult, so the
                // command's own result is the CommandStatus and not the raw response.
                setResult(result);
            } else {
                // On failure the response's exception is wrapped in CommandStatus.ERROR.
                result = (T) new CommandStatus.ERROR<>((((AsyncDbHandler.CommonResponse) result).getException()));
                setResult(result);
            }
        }
        return result;
    }
}
