/*
 * Fetches the user's short profile from the server and copies its meta-threads flag into local
 * settings. The constructor adds a UserShortCommand for the mailbox's login and folder state. When
 * that command finishes with OK status, onExecuteCommand reads the returned UserData and adds
 * SyncLocalMetaThreadOptionCommand, so the local value follows the server.
 */
package ru.pelraro.logic.cmd.metathreads;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.UserShortCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandEmailParams;

public class MetaThreadsSyncOptionCommand extends DependentStatusCmd {

    public MetaThreadsSyncOptionCommand(Context context, MailboxContext mailboxContext) {
        super(context, UserShortCommand.class, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        addCommand(new UserShortCommand(context, new ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext))));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(cmd, executorSelector);
        if (cmd instanceof UserShortCommand && ServerCommandBase.statusOK(cmd.getResult())) {
            // An OK status is taken to carry UserShortCommand.UserData as its data; this cast
            // depends on that.
            UserShortCommand.UserData userData = ((UserShortCommand.UserData) ((CommandStatus) cmd.getResult()).getData());
            // Same follow-up as in EnableMetaThreadsOnServerCommand, but here the flag comes from
            // the server reply.
            addCommand(new SyncLocalMetaThreadOptionCommand(getContext(), new SyncLocalMetaThreadOptionCommand.Params(getLogin(), userData.isMetaThreadsEnabled())));
        }
        return result;
    }
}
