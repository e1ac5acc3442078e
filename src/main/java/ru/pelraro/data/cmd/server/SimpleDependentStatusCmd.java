/*
 * Wraps one command for SingleDependentStatusCmd, passing the command along with the login and
 * folder state taken from the MailboxContext. It keeps a typed reference, so callers get the
 * concrete command back without casting.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.serverapi.SingleDependentStatusCmd;

/**
 * Runs one command of the mailbox's account, authorized, and takes its status as the result;
 * the command stays reachable through getCommand.
 *
 * @param <C> the command
 * @param <R> the command's result
 */
public class SimpleDependentStatusCmd<C extends Command<?, R>, R> extends SingleDependentStatusCmd {

    /**
     * The same object that is handed to the superclass.
     */
    private final C command;

    public SimpleDependentStatusCmd(Context context, MailboxContext mailboxContext, C command) {
        super(context, command, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.command = command;
    }

    public C getCommand() {
        return command;
    }
}
