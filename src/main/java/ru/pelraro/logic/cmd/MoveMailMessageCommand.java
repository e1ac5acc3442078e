/*
 * Moves messages to a destination folder in local storage and collects undo information for the
 * change. The constructor queues an optional folder-existence check, the UpdateMailMessageMove
 * update, and a folder last-id update that uses the lowest id. onExecuteCommand checks each
 * database response: a missing folder or a failure drops the remaining commands, and a success
 * copies the response's undo entries into a persistent holder that becomes the result. The two
 * convenience constructors differ only in whether a moved-flag mode reaches the update params.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.LoadFolderDirect;
import ru.pelraro.data.cmd.database.PersistentUndoHolder;
import ru.pelraro.data.cmd.database.TableUndoInfo;
import ru.pelraro.data.cmd.database.UndoHolder;
import ru.pelraro.data.cmd.database.UpdateFolderLastMessageId;
import ru.pelraro.data.cmd.database.UpdateMailMessageMove;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "UpdateMoveFlag")
public class MoveMailMessageCommand extends AuthorizedCommandImpl {

    private static final Log log = Log.getLog(MoveMailMessageCommand.class);

    /**
     * Filled from the undo entries of every successful response and carried as the payload of the
     * OK status.
     */
    private final UndoHolder undoHolder;
    /**
     * The destination folder id, reported in ERROR_FOLDER_NOT_EXIST when the lookup finds nothing.
     */
    private final long folderId;

    public MoveMailMessageCommand(Context context, MailboxContext mailboxContext, ReferenceRepoFactory repoFactory, long dstFolderId, int movedFlagMode,
                                  String[] ids) {
        this(context, mailboxContext, dstFolderId, ids, new UpdateMailMessageMove(
                context,
                new UpdateMailMessageMove.Params(dstFolderId, movedFlagMode, ids,
                        MailboxContextUtil.getLogin(mailboxContext),
                        MailboxContextUtil.asFolderState(mailboxContext)),
                repoFactory));
    }


    public MoveMailMessageCommand(Context context, MailboxContext mailboxContext, ReferenceRepoFactory repoFactory, long dstFolderId, String[] ids) {
        this(context, mailboxContext, dstFolderId, ids,
                new UpdateMailMessageMove(context,
                        new UpdateMailMessageMove.Params(dstFolderId,
                                ids, MailboxContextUtil.getLogin(mailboxContext),
                                MailboxContextUtil.asFolderState(mailboxContext)),
                        repoFactory));
    }


    /**
     * ids must be non-empty, since ids[0] is read after sorting.
     */
    public MoveMailMessageCommand(Context context, MailboxContext mailboxContext, long dstFolder, String[] ids, UpdateMailMessageMove updateMailMessageMove) {
        super(context, MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext));
        undoHolder = new PersistentUndoHolder(context);
        this.folderId = dstFolder;
        // -1 means there is no destination folder to check
        if (dstFolder != -1L) {
            addCommand(new LoadFolderDirect(context, new AccountAndIDParams<>(dstFolder, mailboxContext.getProfile().getLogin())));
        }
        addCommand(updateMailMessageMove);
        // The caller's array is sorted in place, in string order, so {"30", "205"} becomes {"205",
        // "30"} and "205" is used as the lowest id.
        Arrays.sort(ids);
        String lowerId = ids[0];
        addCommand(new UpdateFolderLastMessageId(context, new UpdateFolderLastMessageId.Params(dstFolder, lowerId, false,
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext))));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executor) throws JSONException {
        T response = super.onExecuteCommand(cmd, executor);
        // An empty payload from the folder lookup means the destination is missing: the remaining
        // commands are dropped and the result becomes a folder-not-exist error.
        if (cmd instanceof LoadFolderDirect && response instanceof AsyncDbHandler.CommonResponse<?, ?>
                && ((AsyncDbHandler.CommonResponse<?, ?>) response).getPayload() == null) {
            removeAllCommands();
            setResult(new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(folderId));
        } else if (response instanceof AsyncDbHandler.CommonResponse<?, ?>) {
            AsyncDbHandler.CommonResponse<?, ?> commonResponse = (AsyncDbHandler.CommonResponse<?, ?>) response;
            // Each successful database response replaces its own response with an OK status
            // carrying the shared holder; that response's undo entries are appended, and the
            // holder is closed after each copy.
            if (DatabaseCommandBase.isSuccessful(commonResponse)) {
                UndoHolder undo = commonResponse.getUndo();
                if (undo != null) {
                    // The iterator is closed in finally, even if adding an entry throws.
                    UndoHolder.CloseableIterator iterator = undo.iterator(true);
                    try {
                        while (iterator.hasNext()) {
                            undoHolder.add((TableUndoInfo) iterator.next());
                        }
                        this.undoHolder.close();
                    } finally {
                        iterator.close();
                    }
                }
                CommandStatus<UndoHolder> commandStatus = new CommandStatus.OK<>(undoHolder);
                setResult(commandStatus);
                return (T) commandStatus;
            } else {
                // A failed response drops the remaining commands and returns an ERROR status
                // holding the response's exception.
                CommandStatus<?> commandStatus = new CommandStatus.ERROR<>(commonResponse.getException());
                removeAllCommands();
                setResult(commandStatus);
                return (T) commandStatus;
            }
        }
        return response;
    }
}
