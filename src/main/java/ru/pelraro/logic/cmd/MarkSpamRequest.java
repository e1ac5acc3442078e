/*
 * Moves messages into spam. The constructor queues a selection of changed mails through a nested
 * subclass that adds the condition mFolder equal to 950. Each id chunk gets its server command
 * from the mailbox transport's markAsSpam. updateLocalFlags queues a local command that removes
 * the flag at bit 2 for those ids.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.server.MoveMessageBaseChunkbyMessageId;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class MarkSpamRequest extends MoveMessageBaseChunkbyMessageId<Command<?, ? extends CommandStatus<?>>> {

    public MarkSpamRequest(Context context, MailboxContext mailboxContext, boolean isUserGenerativeAction) {
        super(context, mailboxContext, isUserGenerativeAction);
        // The value 2 passed here is the same bit index that updateLocalFlags passes to
        // removeFlag.
        SelectChangedMailsCommand.Params params = new SelectChangedMailsCommand.Params(getLogin(), getFolderState(), 2);
        addCommand(new SelectChangedMailsCommandFromSpam(getContext(), params));
    }

    @Override
    protected Command<?, ? extends CommandStatus<?>> createMoveCommand(String... ids) {
        // The server command is chosen by this mailbox context's transport.
        return getMailboxContext().getTransport().markAsSpam(getContext(), getMailboxContext(), ids);
    }

    @Override
    protected void updateLocalFlags(String[] ids) {
        SetMessagesFlagCommand.Params removeSpam = SetMessagesFlagCommand.Params.removeFlag(2, ids, getLogin());
        addCommand(new SetMessagesFlagCommand(getContext(), removeSpam));
    }

    /**
     * Differs from the base selection only by the extra folder condition; onExecute and executeDb
     * are inherited unchanged.
     */
    static class SelectChangedMailsCommandFromSpam extends SelectChangedMailsCommand {

        public SelectChangedMailsCommandFromSpam(Context context, Params params) {
            super(context, params);
        }

        @Override
        protected void applyFilter(Where<MailMessage, Integer> where) throws SQLException {
            where.and().eq("mFolder", 950L);
        }
    }
}
