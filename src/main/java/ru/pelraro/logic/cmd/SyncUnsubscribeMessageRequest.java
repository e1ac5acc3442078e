/*
 * Sends locally marked messages to the server through the MoveMessageBaseChunkbyMessageId base,
 * which can work in chunks. The constructor queues a selection of changed mails that carry flag
 * value 8 in the current folder state. Two hooks are overridden: createMoveCommand asks the
 * mailbox transport to remove the given ids. updateLocalFlags queues a command that clears flag 8
 * locally for those ids, followed by a karma cleanup for the same ids.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.server.CleanKarmaAfterUnsubscribeMessageCmd;
import ru.pelraro.data.cmd.server.MoveMessageBaseChunkbyMessageId;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SyncUnsubscribeMessageRequest", logLevel = Level.D)
public class SyncUnsubscribeMessageRequest extends MoveMessageBaseChunkbyMessageId<Command<?, ? extends CommandStatus<?>>> {
    private final static Log log = Log.getLog(SyncUnsubscribeMessageRequest.class);
    public SyncUnsubscribeMessageRequest(Context context, MailboxContext mailboxContext, boolean chunked) {
        super(context, mailboxContext, chunked);
        // The selection uses the same flag value 8 that updateLocalFlags removes, so the ids
        // selected here and the ids cleared there refer to the same flag.
        addCommand(new SelectChangedMailsCommand(context, new SelectChangedMailsCommand.Params(getLogin(), getFolderState(), 8)));
    }


    @Override
    protected void updateLocalFlags(String[] messageIds) {
        SetMessagesFlagCommand.Params params = SetMessagesFlagCommand.Params.removeFlag(8, messageIds, getLogin());
        // The flag removal is queued before the karma cleanup, and both are appended to this
        // command's queue in that order.
        addCommand(new SetMessagesFlagCommand(getContext(), params));
        addCommand(new CleanKarmaAfterUnsubscribeMessageCmd(getContext(), getMailboxContext(), null, Arrays.asList(messageIds)));
    }

    @Override
    protected Command<?, ? extends CommandStatus<?>> createMoveCommand(String... messageIds) {
        return getMailboxContext().getTransport().removeMessages(getContext(), getMailboxContext(),  messageIds);
    }
}
