/*
 * Runs wrapped database commands and turns each outcome into a CommandStatus. That status is set
 * as this command's result and returned in place of the raw response. A cancelled command gives
 * CANCELLED, and a response with no exception gives OK carrying its UndoHolder. A
 * FolderAccessException gives FOLDER_ACCESS_DENIED with the id of the inaccessible folder, and any
 * other exception gives ERROR. A command that is not a DatabaseCommandBase throws
 * IllegalArgumentException after it has already been executed.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.UndoHolder;
import ru.pelraro.logic.content.FolderAccess;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class DatabaseFolderAccessCommand extends AuthorizedCommandImpl {
    public DatabaseFolderAccessCommand(Context context, MailboxContext mailboxContext) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T t = super.onExecuteCommand(command, executorSelector);
        if (command instanceof DatabaseCommandBase) {
            CommandStatus status;
            // Cancellation is checked first, so the response of a cancelled command is never cast
            // or read.
            if (command.isCancelled()) {
                status = new CommandStatus.CANCELLED();
                setResult(status);
            } else {
                // Unchecked cast: assumes a database command that was not cancelled returns a
                // CommonResponse.
                AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) t;
                Throwable exception = response.getException();
                if (exception == null) {
                    UndoHolder undo = response.getUndo();
                    status = new CommandStatus.OK(undo);
                    setResult(status);
                } else if (exception instanceof FolderAccess.FolderAccessException) {
                    FolderAccess.FolderAccessException accessException = (FolderAccess.FolderAccessException) exception;
                    status = new NetworkCommandStatus.FOLDER_ACCESS_DENIED(accessException.getInaccessibleFolder().getId());
                    setResult(status);
                } else {
                    status = new CommandStatus.ERROR(exception);
                    setResult(status);
                }
            }
            // Unchecked cast: callers receive the status in place of the database response, so T
            // must accept a CommandStatus.
            return (T) status;
        } else {
            throw new IllegalArgumentException("DatabaseFolderAccessCommand can be used only for wrap DatabaseCommandBase");
        }
    }
}
