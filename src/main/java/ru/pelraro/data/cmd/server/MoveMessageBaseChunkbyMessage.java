/*
 * Base for moving messages in chunks as a mass operation over MailMessage. Each command runs
 * through the parent first. When a SelectChangedMailsCommand succeeds with a non-empty mail list,
 * those mails are handed to executeChunked as an array. Every response, including that one, is
 * returned unchanged. Subclasses choose the command type T used for each chunk.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.MassOperationCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(
        logLevel = Level.V,
        logTag = "MoveMessageToFolder"
)
public abstract class MoveMessageBaseChunkbyMessage<T extends Command<?, ? extends CommandStatus<?>>> extends MassOperationCmd<MailMessage, T> {
    private static final Log log = Log.getLog(MoveMessageBaseChunkbyMessage.class);

    public MoveMessageBaseChunkbyMessage(Context context, MailboxContext mailboxContext, boolean isInPriorityOnNetwork) {
        super(context, mailboxContext, isInPriorityOnNetwork);
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executor) throws JSONException {
        // The parent runs the command; the code below only inspects its result.
        Object response = super.onExecuteCommand(cmd, executor);
        boolean updateMailCacheCommand = cmd instanceof SelectChangedMailsCommand;
        if(updateMailCacheCommand) {
            // Only a successful response is known to be a CommonResponse, so the casts below come
            // after this check.
            if(DatabaseCommandBase.isSuccessful(response)) {
                AsyncDbHandler.CommonResponse result = (AsyncDbHandler.CommonResponse) response;
                SelectChangedMailsCommand.Result payload = (SelectChangedMailsCommand.Result) result.getPayload();
                // A null payload or an empty mail list schedules no chunks.
                if(payload != null) {
                    List<MailMessage> mails = payload.getMails();
                    int size = mails.size();
                    if(size > 0) {
                        // An array of exactly the list's size, so toArray fills it in place.
                        MailMessage messagesToMove[] = new MailMessage[size];
                        mails.toArray(messagesToMove);
                        executeChunked(messagesToMove);
                    }
                }
            }
        }
        // The caller gets the same response whether or not chunks were scheduled.
        return (T) response;
    }
}
