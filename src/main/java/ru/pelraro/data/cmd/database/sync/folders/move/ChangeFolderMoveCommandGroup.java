/*
 * Works like the folder mark group, but its first command is itself a group that performs the
 * local move. Its response sets the group result and, on success, fans out into one record per
 * source folder. Each stored record queues a sync action, and each action appends a sync request,
 * so N folders can give N of each. All records share the destination from the params.
 */
package ru.pelraro.data.cmd.database.sync.folders.move;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import javax.annotation.CheckForNull;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.InsertSyncActionToDb;
import ru.pelraro.data.cmd.database.folders.FolderInfo;
import ru.pelraro.data.cmd.database.folders.move.UpdateFolderMoveDbCommandGroup;
import ru.pelraro.data.cmd.database.folders.move.UpdateFolderMoveParams;
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand;
import ru.pelraro.data.cmd.database.sync.base.PendingReferenceCmdFactory;
import ru.pelraro.data.cmd.server.RequestSyncCommand;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

/**
 * Moves the contents of whole folders locally, then stores one pending sync record per source
 * folder, queues a sync action for each and requests a sync. The group result is an OK status with
 * the undo info of the local move; a failed local move ends the group with an ERROR status holding
 * its exception.
 */
public class ChangeFolderMoveCommandGroup extends CommandGroup {
    private final Context context;
    private final MailboxContext mailboxContext;
    private final UpdateFolderMoveParams params;

    public ChangeFolderMoveCommandGroup(Context context, MailboxContext mailboxContext, UpdateFolderMoveParams params) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.params = params;
        // Stays NOT_EXECUTED unless the local move sets a result.
        setResult(new CommandStatus.NOT_EXECUTED<>());
        // The local move group is the only command queued up front; the sync steps are appended
        // from its response.
        addCommand(new UpdateFolderMoveDbCommandGroup(context, mailboxContext, params));
    }

    @Override
    @Nullable
    @CheckForNull
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        // The base class runs the command, and its response is returned unchanged at the end.
        R onExecuteCommand = super.onExecuteCommand(command, executorSelector);
        if (command instanceof UpdateFolderMoveDbCommandGroup) {
            // A result that is not a CommonResponse, null included, leaves the NOT_EXECUTED status
            // and appends no sync steps.
            if (onExecuteCommand instanceof AsyncDbHandler.CommonResponse) {
                AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) onExecuteCommand;
                // The editors read the undo info from an OK status, as DatabaseFolderAccessCommand gives it.
                setResult(response.hasException() ? new CommandStatus.ERROR<>(response.getException()) : new CommandStatus.OK<>(response.getUndo()));
                // Sync records follow only a successful local move, so a failed move leaves
                // nothing pending for the server.
                if (!((AsyncDbHandler.CommonResponse) onExecuteCommand).hasException()) {
                    addSyncInfoCommands();
                }
            }
        } else if ((command instanceof InsertSyncReferenceInfoCommand) && onExecuteCommand != null) {
            AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) onExecuteCommand;
            // A count of 0 means this folder's record was not stored, so its action is skipped
            // while the other folders continue.
            if (commonResponse.getCount() > 0) {
                addCommand(new InsertSyncActionToDb(this.context, new InsertSyncActionToDb.Params(SyncActionType.CHANGE_MAIL_FOLDER_MOVE, ((ChangeFolderMoveSyncInfo) commonResponse.getItem()).getId().intValue(), getLogin())));
            }
        } else if ((command instanceof InsertSyncActionToDb) && onExecuteCommand != null) {
            // Each queued action appends its own sync request for the account built from the
            // login.
            Account account = new Account(getLogin(), "com.my.mail");
            addCommand(new RequestSyncCommand(this.context, new RequestSyncCommand.Params(account, "com.my.mailbox.content", new Bundle())));
        }
        return onExecuteCommand;
    }

    /**
     * The params' timestamp is the destination folder id. The folder's last update time goes into
     * the record as the move time, so the server moves only what the folder held at that point.
     */
    private void addSyncInfoCommands() {
        // One record per source folder. An empty list appends nothing, so the group ends after the
        // local move with its OK status.
        for (FolderInfo folderInfo : params.getFolders()) {
            addCommand(PendingReferenceCmdFactory.createInsertCommand(this.context,
                    new ChangeFolderMoveSyncInfo(getLogin(), folderInfo.getFolderId(), params.getTimestamp(), folderInfo.getLastUpdateTime())));
        }
    }

    /**
     * Read from the profile on each call, so every step uses the same profile login.
     */
    private String getLogin() {
        return this.mailboxContext.getProfile().getLogin();
    }
}
