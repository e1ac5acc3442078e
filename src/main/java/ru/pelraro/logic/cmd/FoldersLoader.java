/*
 * Makes sure the account's folder list exists locally. LoadFolders reads the stored folders. Only
 * when that read returns nothing or an empty list is the transport asked for the folder directory,
 * and an OK, changed response is merged into the database. When folders are already stored, no
 * server request is made.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;

public class FoldersLoader extends AuthorizedCommandImpl {
    private final MailboxContext mailboxContext;
    /**
     * Server command added by this loader, if any; matched by identity because its class depends
     * on the transport.
     */
    private Command<?, ?> loadCommand;

    public FoldersLoader(Context context, MailboxContext mailboxContext) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.mailboxContext = mailboxContext;
        addCommand(new LoadFolders(context, getLogin()));
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executor) throws JSONException {
        T result = super.onExecuteCommand(command, executor);
        if (command instanceof LoadFolders) {
            // A null result is treated like an empty table, so it also triggers the server
            // request.
            if (result == null || isEmptyList(((AsyncDbHandler.CommonResponse<MailBoxFolder, List<MailBoxFolder>>) result).getItems())) {
                loadCommand = mailboxContext.getTransport().getDirectories(context, mailboxContext);
                addCommand(loadCommand);
            }
        } else if (command == loadCommand && ServerCommandBase.statusOK(result) && !isNotModified(result)) {
            List<MailBoxFolder> folders = ((CommandStatus.OK<List<MailBoxFolder>>) result).getData();
            // Merges a copy of the server list, not the list held by the status.
            addCommand(new MergeFolders(context, new MergeChunkToDb.Params<>(new ArrayList<MailBoxFolder>(folders), getLogin())));
        }
        return result;
    }

    private static <T> boolean isEmptyList(List<T> list) {
        return list == null || list.size() == 0;
    }

    private boolean isNotModified(Object result) {
        return result instanceof CommandStatus.NOT_MODIFIED;
    }
}
