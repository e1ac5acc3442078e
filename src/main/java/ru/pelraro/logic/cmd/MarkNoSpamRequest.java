/*
 * Moves messages out of spam. The constructor queues a selection of changed mails through a nested
 * subclass, which adds the condition mFolder equal to 0 and logs the database response. Each id
 * chunk gets its server command from the mailbox transport's markAsNotSpam. updateLocalFlags
 * queues a local command that removes the flag at bit 2 for those ids.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.server.MoveMessageBaseChunkbyMessageId;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkNoSpamRequest")
public class MarkNoSpamRequest extends MoveMessageBaseChunkbyMessageId<Command<?, ? extends CommandStatus<?>>> {

    private static final Log LOG = Log.getLog(MarkNoSpamRequest.class);

    public MarkNoSpamRequest(Context context, MailboxContext mailboxContext, boolean isUserGenerativeAction) {
        super(context, mailboxContext, isUserGenerativeAction);
        // The value 2 passed here is the same bit index that updateLocalFlags removes.
        SelectChangedMailsCommand.Params params = new SelectChangedMailsCommand.Params(getLogin(), getFolderState(), 2);
        addCommand(new SelectChangedMailsCommandFromNoSpam(getContext(), params));
        LOG.d("MarkNoSpamRequest");
    }

    @Override
    protected Command<?, ? extends CommandStatus<?>> createMoveCommand(String... ids) {
        // The server command comes from the transport of this mailbox context, so its form depends
        // on that transport.
        return getMailboxContext().getTransport().markAsNotSpam(getContext(), getMailboxContext(), ids);
    }

    @Override
    protected void updateLocalFlags(String[] ids) {
        SetMessagesFlagCommand.Params removeSpam = SetMessagesFlagCommand.Params.removeFlag(2, ids, getLogin());
        addCommand(new SetMessagesFlagCommand(getContext(), removeSpam));
    }

    static class SelectChangedMailsCommandFromNoSpam extends SelectChangedMailsCommand {

        @Override
        protected Object onExecute(ExecutorSelector selector) {
            // Returns the database response itself as the command's result, going through the
            // logging override below.
            return executeDb(selector);
        }

        public SelectChangedMailsCommandFromNoSpam(Context context, Params params) {
            super(context, params);
        }

        @Override
        protected void applyFilter(Where<MailMessage, Integer> where) throws SQLException {
            where.and().eq("mFolder", 0L);
        }

        @Override
        protected AsyncDbHandler.CommonResponse<MailMessage, Integer> executeDb(ExecutorSelector executor) {
            // Runs the base query unchanged; this override only logs the response.
            AsyncDbHandler.CommonResponse<MailMessage, Integer> response = super.executeDb(executor);
            LOG.d("SelectChangedMailsCommandFromNoSpam onExecute() " + response);
            return response;
        }
    }
}
