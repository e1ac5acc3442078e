/*
 * Runs a first command and then a sync command as one status-dependent group. When the first
 * command's response has no exception and a count above zero, removeAllCommands is called and that
 * response is returned. A cancelled sync command turns the group result into CANCELLED.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.DependentStatusCmd;

public class GetMoreCmd extends DependentStatusCmd {

    private Command<?, ?> firstCommand;
    private Command<?, ?> syncCommand;

    public GetMoreCmd(Context context, MailboxContext mailboxContext, Command<?, ?> firstCmd, SyncMailItemsCommand<?, ?, ?> syncCmd) {
        super(context, SyncMailItemsCommand.class, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        firstCommand = firstCmd;
        syncCommand = syncCmd;
        addCommand(firstCommand);
        addCommand(syncCommand);
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckForNull
    @Nullable
    protected <V> V onExecuteCommand(Command<?, V> command, ExecutorSelector executor) throws
            JSONException {
        V result = super.onExecuteCommand(command, executor);
        // The first command's non-null result is cast to CommonResponse, so that command must
        // produce one.
        if (command == firstCommand && result != null) {
            if (!((AsyncDbHandler.CommonResponse) result).hasException()) {
                if (((AsyncDbHandler.CommonResponse) result).getCount() > 0) {
                    removeAllCommands();
                }
                // The early return skips the cancellation check below; a first response with an
                // exception falls through to it.
                return result;
            }
        }
        if (command == syncCommand && command.isCancelled()) {
            result = (V) new CommandStatus.CANCELLED();
            setResult(result);
        }
        return result;
    }
}
