/*
 * An authorized server command that selects the folders with the move flag for the mailbox login
 * and queues one MoveMessageToFolder for each, passing shouldMove through. The result starts as
 * OK. A move's result replaces it when the current result is null or NOT_EXECUTED, or when the
 * current result passes statusOK and the new one does not. The first result that fails statusOK is
 * therefore kept, unless it is NOT_EXECUTED. If the select fails or finds no folders, no move runs
 * and the result stays OK.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.SelectFoldersWithMoveFlagCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.log.Log;

public class SyncFoldersWithMoveFlagCommand extends AuthorizedCommandImpl {

    private static final Log LOG = Log.getLog(SyncFoldersWithMoveFlagCommand.class);
    private final Context context;
    private final MailboxContext mailboxContext;
    private final boolean shouldMove;

    public SyncFoldersWithMoveFlagCommand(
            Context context,
            MailboxContext mailboxContext,
            boolean shouldMove) {
        // The superclass gets the login and folder state derived from the mailbox context, while
        // the select below uses the profile's login directly.
        super(context,
                MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext));
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.shouldMove = shouldMove;
        addCommand(new SelectFoldersWithMoveFlagCommand(context, mailboxContext.getProfile().getLogin()));
        // OK is set up front so that a run with zero flagged folders still reports success.
        setResult(new CommandStatus.OK());
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector)
            throws JSONException {
        T result = super.onExecuteCommand(command, executorSelector);

        if (command instanceof SelectFoldersWithMoveFlagCommand && DatabaseCommandBase.isSuccessful(result)) {
            List<MailBoxFolder> folders = ((AsyncDbHandler.CommonResponse) result).getItems();
            // Logs the folder list as returned, which may be null.
            LOG.d("Get folders with move flag, " + folders);
            if (folders != null && !folders.isEmpty()) {
                for (MailBoxFolder folder : folders) {
                    addCommand(new MoveMessageToFolder(context, mailboxContext, folder, shouldMove));
                }
            }
        } else if (command instanceof MoveMessageToFolder && (getResult() == null
                || getResult() instanceof CommandStatus.NOT_EXECUTED
                || unsuccessfulMove(result))) {
            setResult(result);
        }

        return result;
    }

    private boolean unsuccessfulMove(Object result) {
        // For example, a current OK followed by a failing move is replaced by that failure. A
        // current failure followed by an OK move is kept.
        return ServerCommandBase.statusOK(getResult()) && !ServerCommandBase.statusOK(result);
    }
}
