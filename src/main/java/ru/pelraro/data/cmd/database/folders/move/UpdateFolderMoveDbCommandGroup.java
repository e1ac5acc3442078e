/*
 * Runs a folder move as two database commands in sequence. Only UpdateFolderThreadsMoveDbCmd is
 * queued at construction, and UpdateFolderMoveDbCmd is added after the first command succeeds. The
 * undo data from both responses is collected in one container, whose holder becomes the group's
 * result. The object cache stays locked for the whole execution.
 */
package ru.pelraro.data.cmd.database.folders.move;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cache.DoubledObjectCache;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.folders.UndoHolderContainer;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.ReferenceTableStateKeeper;

public class UpdateFolderMoveDbCommandGroup extends CommandGroup {

    private final UpdateFolderMoveParams params;
    private final UndoHolderContainer undoHolders;
    private final Context context;
    private final DoubledObjectCache objectCache;

    public UpdateFolderMoveDbCommandGroup(Context context, MailboxContext mailboxContext, UpdateFolderMoveParams params) {
        // Collects undo data across both commands so that the final result carries a single
        // holder.
        undoHolders = new UndoHolderContainer(context);
        this.context = context;
        this.params = params;
        objectCache = CommonDataManager.getInstance(this.context).getObjectCache();
        // The threads command gets the source folders and the target id, which is taken from
        // getTimestamp().
        addCommand(new UpdateFolderThreadsMoveDbCmd(context, mailboxContext, params.getFolders(), params.getTimestamp()));
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector selector) throws JSONException {
        // The finally block unlocks the cache even when a command throws.
        try {
            objectCache.lock();
            return super.onExecute(selector);
        } finally {
            objectCache.unlock();
        }
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> cmd, ExecutorSelector selector) throws JSONException {
        // Runs each command first, then reacts according to which of the two commands it was.
        R result = super.onExecuteCommand(cmd, selector);
        if (cmd instanceof UpdateFolderThreadsMoveDbCmd) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // If the threads step fails, every remaining command is removed and the move command
            // is never added. The group result then becomes a response that carries only the
            // exception.
            if (response != null && response.hasException()) {
                removeAllCommands();
                //noinspection unchecked
                result = (R) new AsyncDbHandler.CommonResponse<>(response.getException());
                setResult(result);
                return result;
            }
            undoHolders.restoreFromResponse(response);
            // The reference repo factory is fetched now, just before the move command is created,
            // and not in the constructor.
            ReferenceRepoFactory repoFactory = ReferenceTableStateKeeper.getInstance(context).getRepoFactory();
            addCommand(new UpdateFolderMoveDbCmd(context, params, repoFactory));
        } else if (cmd instanceof UpdateFolderMoveDbCmd) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // If the move step fails, the group result is a response that carries only its
            // exception, and the threads step's undo data is not returned.
            if (response != null && response.hasException()) {
                //noinspection unchecked
                result = (R) new AsyncDbHandler.CommonResponse<>(response.getException());
                setResult(result);
                return result;
            }
            undoHolders.restoreFromResponse(response);
            //noinspection unchecked
            result = (R) new AsyncDbHandler.CommonResponse<>(undoHolders.getHolder());
            setResult(result);
        }
        // A result from any other command type is returned unchanged.
        return result;
    }
}
