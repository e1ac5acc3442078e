/*
 * Fills a folder's headers from the server when the local database holds few messages for it. The
 * constructor queues a count of stored messages for the folder and login. If the count finishes
 * below 20 without error, the commands that CheckNewCommandBuilder builds for that folder are
 * queued. The result of a SyncMessagesCommand is replaced by null when the group is cancelled or
 * the status is not OK.
 */
package ru.pelraro.logic.cmd.prefetch;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMessagesCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.prefetch.CheckNewCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "HeadersPrefetch", logLevel = Level.I)
public class HeadersPrefetch extends OrdinaryPrefetch {

    private final static Log log = Log.getLog(HeadersPrefetch.class);
    /**
     * The folder that is counted and later synced; it is set once in the constructor.
     */
    private final long folderId;

    public HeadersPrefetch(CommonDataManager dataManager, MailboxContext mailboxContext, long folderId) {
        super(dataManager, mailboxContext);
        this.folderId = folderId;
        addCommand(new MessagesCountInFolderCommand(dataManager.getApplication(), new AccountAndIDParams<>(this.folderId, mailboxContext.getProfile().getLogin())));
    }

    @Nullable
    @CheckForNull
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(cmd, selector);
        if (cmd instanceof MessagesCountInFolderCommand) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // Example: 7 stored messages queue the sync commands; 20 or more, a null response or
            // an error queue none.
            if (response != null && response.getCount() < 20 && response.getException() == null) {
                LoadMailsParams params = new LoadMailsParams<>(getMailboxContext(), folderId, 0, 20);
                final Collection<Command<?, ?>> commands =
                        new CheckNewCommandBuilder(context, getMailboxContext()).buildCommandsWith(params);
                // Every command the builder returns is queued, in the builder's iteration order.
                for (Command command : commands) {
                    addCommand(command);
                }
            }
        } else if (cmd instanceof SyncMessagesCommand && (isCancelled() || !ServerCommandBase.statusOK(result))) {
            return null;
        }
        return result;
    }
}
