/*
 * Drives a mass operation on messages in two phases. First, a SelectChangedMailsCommand queued by
 * a subclass runs through onExecuteCommand. Its id list is then handed to executeChunked, which
 * calls addChunkCommand for each chunk. Every chunk command made by createCommand is recorded in
 * chunkCommands, so isChunkCommand can later tell the server commands apart from the select and
 * from the local updates.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.logic.cmd.MassOperationCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends a change of locally changed messages to the server by their ids, in chunks: once the
 * SelectChangedMailsCommand the subclass queues has found the messages, their ids are split into
 * chunks of at most 100; each chunk gets the server command createMoveCommand makes, followed by
 * the local update updateLocalFlags adds, which therefore runs only after its chunk went through
 * (a failed chunk drops what is still waiting, see MassOperationCmd).
 */
@LogConfig(logLevel = Level.V, logTag = "MoveMessageBaseChunkbyMessageId")
public abstract class MoveMessageBaseChunkbyMessageId<T extends Command<?, ? extends CommandStatus<?>>> extends MassOperationCmd<String, T> {

    private static final Log LOG = Log.getLog(MoveMessageBaseChunkbyMessageId.class);

    private final MailboxContext mailboxContext;
    /**
     * Membership is by identity, not equals. Chunk commands whose params compare equal, as
     * value-based Params do, stay distinct entries. The set is synchronized because createCommand
     * and isChunkCommand may run on different threads.
     */
    private final Set<Command<?, ?>> chunkCommands = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<Command<?, ?>, Boolean>()));

    public MoveMessageBaseChunkbyMessageId(Context context, MailboxContext mailboxContext, boolean isUserGenerativeAction) {
        super(context, mailboxContext, isUserGenerativeAction);
        this.mailboxContext = mailboxContext;
    }

    public MailboxContext getMailboxContext() {
        return mailboxContext;
    }

    /**
     * The server command for one chunk of message ids.
     */
    protected abstract Command<?, ? extends CommandStatus<?>> createMoveCommand(String... ids);

    /**
     * Adds the local update that follows the server command of a chunk.
     */
    protected abstract void updateLocalFlags(String[] ids);

    @Override
    @SuppressWarnings("unchecked")
    protected T createCommand(String... ids) {
        // The cast is unchecked: a subclass's createMoveCommand must really return a T, otherwise
        // a ClassCastException shows up later where the command is used as T.
        T command = (T) createMoveCommand(ids);
        chunkCommands.add(command);
        return command;
    }

    @Override
    protected void addChunkCommand(String... ids) {
        super.addChunkCommand(ids);
        // super.addChunkCommand runs first so that the server command for these ids is queued
        // ahead of the local update for the same ids.
        updateLocalFlags(ids);
    }

    @Override
    protected boolean isChunkCommand(Command<?, ?> command) {
        return chunkCommands.contains(command);
    }

    @Override
    @CheckForNull
    @Nullable
    @SuppressWarnings("unchecked")
    protected <R> R onExecuteCommand(Command<?, R> cmd, ExecutorSelector executor) throws JSONException {
        // The command is executed by the base class first. The result is only inspected afterwards
        // and is returned unchanged whatever happens here.
        R response = super.onExecuteCommand(cmd, executor);
        // Only a successful select triggers sending. Other commands, and a failed select, pass
        // straight through.
        if (cmd instanceof SelectChangedMailsCommand && DatabaseCommandBase.isSuccessful(response)) {
            SelectChangedMailsCommand.Result payload = (SelectChangedMailsCommand.Result)
                    ((AsyncDbHandler.CommonResponse<?, ?>) response).getPayload();
            if (payload != null) {
                List<String> ids = payload.getIds();
                LOG.v("mails to send: " + ids.size());
                // An empty selection queues no chunks, so nothing is sent and no local update is
                // made.
                if (!ids.isEmpty()) {
                    executeChunked(ids.toArray(new String[ids.size()]));
                }
            }
        }
        return response;
    }
}
