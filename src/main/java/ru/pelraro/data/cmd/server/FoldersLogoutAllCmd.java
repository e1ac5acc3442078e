/*
 * Runs as a command group. The constructor queues AllFoldersWithPasswordCommand, and
 * onExecuteCommand reacts as each command finishes. A non-empty list of protected folders queues
 * one FoldersLogoutCommand, whose result then becomes the group's. A failed or null database
 * answer ends the group with ERROR, and a successful empty one with OK.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AllFoldersWithPasswordCommand;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

/**
 * Closes every password protected folder of the account on the api/v1 server: the protected
 * folders are read from the database and closed with one FoldersLogoutCommand. Without such
 * folders there is nothing to close and the group is OK; otherwise its result is the close
 * request's.
 */
public class FoldersLogoutAllCmd extends AuthorizedCommandImpl {

    public FoldersLogoutAllCmd(Context context, MailboxContext mailboxContext) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        addCommand(new AllFoldersWithPasswordCommand(context, MailboxContextUtil.getLogin(mailboxContext)));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        // The superclass runs the command first; the branches below only inspect its result and
        // decide what happens next.
        T result = super.onExecuteCommand(command, selector);
        if (command instanceof AllFoldersWithPasswordCommand) {
            AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> response = (AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>) result;
            // Folders are taken only from a successful response; a failed one is treated as having
            // no folders here and is sorted out by the branches below.
            List<MailBoxFolder> folders = response != null && response.isSuccess() ? response.getItems() : null;
            if (folders != null && !folders.isEmpty()) {
                addCommand(new FoldersLogoutCommand(getContext(), new FoldersLogoutCommand.Params(folders, getLogin(), getFolderState())));
            } else if (response == null || !response.isSuccess()) {
                setResultIfNotCancelled(new CommandStatus.ERROR<>());
            } else {
                setResultIfNotCancelled(new CommandStatus.OK<>());
            }
        } else if (command instanceof FoldersLogoutCommand) {
            // Whatever the logout's status is, it becomes the group's result.
            setResult(result);
        }
        return result;
    }
}
