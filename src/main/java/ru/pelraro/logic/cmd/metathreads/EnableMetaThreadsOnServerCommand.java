/*
 * Sends a server-side user edit that turns meta threads on or off, and applies the same value
 * locally only after the server confirms it. The constructor adds the edit built by
 * UserEditCommandFactory. onExecuteCommand watches for that edit's OK status and then adds
 * SyncLocalMetaThreadOptionCommand with the account login and the requested flag.
 */
package ru.pelraro.logic.cmd.metathreads;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.UserEditCommand;
import ru.pelraro.data.cmd.server.UserEditCommandFactory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.ServerCommandBase;

public class EnableMetaThreadsOnServerCommand extends DependentStatusCmd {

    /**
     * Kept so the local sync writes the value that was requested, not anything read from the
     * server reply.
     */
    private final boolean enableMetaThreads;

    public EnableMetaThreadsOnServerCommand(Context context, MailboxContext mailboxContext, boolean enableMetaThreads) {
        super(context, UserEditCommand.class, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.enableMetaThreads = enableMetaThreads;
        addCommand(new UserEditCommandFactory(context, mailboxContext).createMetaThreadsCommand(enableMetaThreads));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(cmd, executorSelector);
        // A failed edit adds nothing, so the local preference and folder rows stay as they were.
        if (cmd instanceof UserEditCommand && ServerCommandBase.statusOK(((UserEditCommand) cmd).getResult())) {
            addCommand(new SyncLocalMetaThreadOptionCommand(getContext(), new SyncLocalMetaThreadOptionCommand.Params(getLogin(), enableMetaThreads)));
        }
        return result;
    }
}
