/*
 * Sends read and flag changes to the server in chunks and mirrors each chunk locally. The
 * constructor queues a selection of changed mails. For each chunk, createCommand groups the
 * messages by MarkOperation into flagsByOperation and builds one server mark command.
 * addChunkCommand then queues, for each non-empty group, a local command that removes the flag at
 * that operation's bit index for those ids.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.server.MarkMessageCommand;
import ru.pelraro.data.cmd.server.MoveMessageBaseChunkbyMessage;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 *  Command, which marks messages (read/unread, flagged/unflagged)
 * <p/> 1. Send command to server to change the state
 * <p/> 2. Change the states in local database
 */
@LogConfig(logLevel = Level.V, logTag = "MarkMailsCmd")
public class MarkMailsCmd extends MoveMessageBaseChunkbyMessage<MarkMessageCommand> {

    private static final Log LOG = Log.getLog(MarkMailsCmd.class);

    /**
     * Holds the grouping of the most recent chunk only, and stays null until createCommand first
     * runs. addChunkCommand reads it after its super call, so that call must stay first.
     */
    private Map<MarkOperation, List<String>> flagsByOperation = null;

    public MarkMailsCmd(Context context, MailboxContext mailboxContext, boolean isUserGenerativeAction) {
        super(context, mailboxContext, isUserGenerativeAction);
        SelectChangedMailsCommand.Params params = new SelectChangedMailsCommand.Params(getLogin(), getFolderState(), 0, 1);
        addCommand(new SelectChangedMailsCommand(getContext(), params));
    }

    @Override
    protected boolean isChunkCommand(Command<?, ?> cmd) {
        // isAssignableFrom also accepts subclasses of MarkMessageCommand as chunk commands.
        return MarkMessageCommand.class.isAssignableFrom(cmd.getClass());
    }

    @Override
    protected MarkMessageCommand createCommand(MailMessage... messages) {
        LOG.v("id=" + Arrays.toString(messages));
        MarkMessageCommand.Params.Builder operation = MarkMessageCommand.Params.getBuilder();
        for(MailMessage message : messages) {
            operation.add(message);
        }
        // Overwrites the previous chunk's grouping; the loop in addChunkCommand reads this value.
        flagsByOperation = operation.build();

        return new MarkMessageCommand(getContext(), new MarkMessageCommand.Params(flagsByOperation, getLogin(), getFolderState()));
    }

    @Override
    protected void addChunkCommand(MailMessage... messages) {
        super.addChunkCommand(messages);
        for (Map.Entry<MarkOperation, List<String>> set : flagsByOperation.entrySet()) {
            List<String> idsList = set.getValue();
            if (idsList != null && !idsList.isEmpty()) {
                String[] ids = idsList.toArray(new String[idsList.size()]);
                // UNREAD_SET and UNREAD_UNSET both carry bit index 0, so ids under either key lead
                // to removal of bit 0; the flag pair likewise uses bit 1.
                SetMessagesFlagCommand.Params params = SetMessagesFlagCommand.Params.removeFlag(set.getKey().getBitIndex(), ids, getLogin());
                addCommand(new SetMessagesFlagCommand(getContext(), params));
            }
        }
    }
}
