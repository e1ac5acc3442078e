/*
 * Looks up the message ids marked dirty in one folder and, if there are any, moves them. The
 * constructor queues only the selection. onExecuteCommand reads the selection's String[] payload
 * and then appends a MoveMailMessageCommand built with the shared repo factory, so the move runs
 * inside the same group after the selection.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectDirtyIdsInFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.ReferenceTableStateKeeper;

class MoveLocalDirtyMailItems extends CommandGroup {

    private final Context context;
    private final MailboxContext mailboxContext;
    private final ReferenceRepoFactory repoFactory;

    public MoveLocalDirtyMailItems(Context context, MailboxContext mailboxContext, long folderId) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        repoFactory = ReferenceTableStateKeeper.getInstance(this.context).getRepoFactory();
        addCommand(new SelectDirtyIdsInFolder<>(context, new SelectDirtyIdsInFolder.Params<>(mailboxContext,
                folderId, SelectDirtyIdsInFolder.IdType.MESSAGE_IDS)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executor) throws JSONException {
        T response = super.onExecuteCommand(cmd, executor);
        // A cancelled command's response is passed through, and no move is queued.
        if (cmd.isCancelled()) {
            return response;
        }
        if (cmd instanceof SelectDirtyIdsInFolder && response != null) {
            String[] dirtyIdList = (String[]) ((AsyncDbHandler.CommonResponse<String[], ?>) response).getPayload();
            // A null or empty id array queues nothing, so the group ends after the selection.
            if (dirtyIdList != null && dirtyIdList.length > 0) {
                Command<?, ?> moveCommand = createMoveCommand(context, mailboxContext, dirtyIdList);
                addCommand(moveCommand);
            }
        }
        return response;
    }

    /**
     * Uses the MoveMailMessageCommand constructor that also passes a moved-flag mode, here 4, to
     * UpdateMailMessageMove.
     */
    private Command<?, ?> createMoveCommand(Context context, MailboxContext mailboxContext, String[] dirtyIdList) {
        // -1 skips the destination folder lookup
        return new MoveMailMessageCommand(context, mailboxContext, repoFactory, -1L,
                4, dirtyIdList);
    }
}
