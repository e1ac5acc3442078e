/*
 * Runs up to two moves in order for one batch of messages and takes whichever result came last as
 * its own. The constructor decides how many moves run, and getMailIds gives the move-operation
 * caller a copy of the ids.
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

/**
 * Runs the api/v1 move of the messages; like the old API group, messages removed for good (folder
 * -1) are first moved to the trash 500002. The group ends with the result of the last move.
 */
public class TornadoMoveMessageCommandGroup extends AuthorizedCommandImpl implements MoveOperation {

    private final TornadoMoveMessage.Params params;

    public TornadoMoveMessageCommandGroup(Context context, TornadoMoveMessage.Params params) {
        super(context, MailboxContextUtil.getLogin(params.getMailboxContext()), MailboxContextUtil.asFolderState(params.getMailboxContext()));
        this.params = params;
        // Only the exact value -1 adds the extra move; it is queued before the requested move,
        // which still runs afterwards with folder -1.
        if (params.getFolderIdTo() == -1L) {
            addCommand(new TornadoMoveMessage(context, new TornadoMoveMessage.Params(params.getMailboxContext(), 500002L, params.getIds())));
        }
        addCommand(new TornadoMoveMessage(context, params));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executor) throws JSONException {
        // Each sub-command's result overwrites the group result, so after both moves run the group
        // holds the last one's.
        Object result = super.onExecuteCommand(cmd, executor);
        setResult(result);
        return (T) result;
    }

    @Override
    public String[] getMailIds() {
        // Returns a copy, so a caller cannot change the ids held in the params.
        return Arrays.copyOf(params.getIds(), params.getIds().length);
    }
}
