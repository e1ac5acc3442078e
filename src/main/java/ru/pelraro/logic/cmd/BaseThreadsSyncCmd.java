/*
 * Base for mass operations over mail threads that have local changes. The constructor queues a
 * database query for the login's threads that match the changes bitmask. MarkThreadCommand
 * instances are treated as the chunk commands.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.database.SelectLocalChangedThreadsDbCmd;
import ru.pelraro.data.cmd.server.MarkThreadCommand;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

public abstract class BaseThreadsSyncCmd<T extends Command<?, ? extends CommandStatus<?>>> extends MassOperationCmd<MailThreadRepresentation, T> {

    private final Context context;
    private final ChangesBitmask changes;

    public BaseThreadsSyncCmd(Context context, MailboxContext mailboxContext, ChangesBitmask changes) {
        super(context, mailboxContext, false);
        this.context = context;
        this.changes = changes;
        addCommand(new SelectLocalChangedThreadsDbCmd(context, new SelectLocalChangedThreadsDbCmd.Params(MailboxContextUtil.getLogin(mailboxContext), this.changes)));
    }

    @Override
    protected boolean isChunkCommand(Command<?, ?> command) {
        // isAssignableFrom also matches subclasses of MarkThreadCommand, not only the exact class.
        return MarkThreadCommand.class.isAssignableFrom(command.getClass());
    }

    protected ChangesBitmask getChanges() {
        return changes;
    }

    protected Context getContext() {
        return context;
    }

}
