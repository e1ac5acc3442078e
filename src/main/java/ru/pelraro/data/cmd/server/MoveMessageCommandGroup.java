/*
 * Groups one or two MoveMessage commands under a single authorization taken from the params'
 * mailbox context. For target folder -1, it adds a move of the same ids to folder 500002 before
 * the requested move. Each executed command's result is stored as the group's result, so the last
 * one to run decides it. getMailIds gives callers the ids being moved.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Arrays;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.logic.cmd.MoveOperation;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class MoveMessageCommandGroup extends AuthorizedCommandImpl implements MoveOperation {
    private final MoveMessage.Params params;

    public MoveMessageCommandGroup(Context context, MoveMessage.Params params) {
        // The login and the folder state both come from the same mailbox context as the params.
        super(context, MailboxContextUtil.getLogin(params.getMailboxContext()), MailboxContextUtil.asFolderState(params.getMailboxContext()));
        this.params = params;
        // messages going to folder -1 are first moved to folder 500002
        if (params.getFolderIdTo() == -1L) {
            // The extra command reuses the mailbox context and ids but gets its own Params with
            // the other folder.
            addCommand(new MoveMessage(context, new MoveMessage.Params(params.getMailboxContext(),500002L,params.getIdsToMove())));
        }
        addCommand(new MoveMessage(context, params));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executor) throws JSONException {
        Object result = super.onExecuteCommand(cmd, executor);
        // Overwritten after each command, so after both moves run it holds the second one's
        // result.
        setResult(result);
        return (T)result;
    }

    @Override
    public String[] getMailIds() {
        // A copy is returned so callers cannot change the ids held by the params.
        return Arrays.copyOf(params.mIdsToMove,params.mIdsToMove.length);
    }
}
