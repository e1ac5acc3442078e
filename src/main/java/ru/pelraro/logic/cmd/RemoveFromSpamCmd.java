/*
 * Moves to the trash folder (id 500002) the messages and threads marked for removal from spam with
 * change bit 3, as a chain of commands appended from onExecuteCommand. The first step selects
 * marked messages and moves them. After an OK move, the bit is updated for the moved ids. The
 * chain then selects marked threads and removes them to the same folder; after an OK removal their
 * mask is updated. An empty message selection or a failed move still goes on to the thread step.
 * The group's result is always set to OK when execution completes.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SelectLocalChangedThreadsDbCmd;
import ru.pelraro.data.cmd.database.UpdateMessagesMaskCommand;
import ru.pelraro.data.cmd.database.UpdateThreadsMaskCommand;
import ru.pelraro.data.cmd.server.MoveMessage;
import ru.pelraro.data.cmd.server.RemoveThreadCommand;
import ru.pelraro.data.cmd.server.ThreadPostBaseParams;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.utils.CollectionUtils;

/**
 * Перемещение в корзину писем и тредов, помеченных к удалению из спама.
 */
public class RemoveFromSpamCmd extends AuthorizedCommandImpl {

    private final MailboxContext mailboxContext;

    public RemoveFromSpamCmd(Context context, MailboxContext mailboxContext) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.mailboxContext = mailboxContext;

        // 3 is the change bit used in every step of the chain: the selection, the bitmask and both
        // mask updates.
        SelectChangedMailsCommand.Params params =
                new SelectChangedMailsCommand.Params(getLogin(), getFolderState(), 3);
        addCommand(new SelectChangedMailsCommand(getContext(), params));

    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        R result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof SelectChangedMailsCommand) {
            // A null or cancelled selection ends the chain here; the thread step is not reached.
            SelectChangedMailsCommand selectCmd = (SelectChangedMailsCommand) command;

            // перенос писем в корзину
            if (result != null && !selectCmd.isCancelled()) {
                moveToTrash((AsyncDbHandler.CommonResponse<MailMessage, Integer>) result);
            }
        } else if (command instanceof MoveMessage) {
            // On a failed move the message masks are left as they are, but threads are still
            // processed.
            if (result instanceof CommandStatus.OK) {
                updateMessagesMask((MoveMessage) command);
            } else {
                selectChangedThreads();
            }
        } else if (command instanceof UpdateMessagesMaskCommand) {
            // Thread selection follows the message mask update whatever its outcome.
            selectChangedThreads();
        } else if (command instanceof SelectLocalChangedThreadsDbCmd) {
            // A null or cancelled thread selection ends the chain.
            if (result != null && !command.isCancelled()) {
                removeThreads((AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>) result);
            }
        } else if (command instanceof RemoveThreadCommand) {
            // A failed thread removal appends no mask update, so the chain ends there.
            if (result instanceof CommandStatus.OK) {
                updateThreadsMask((RemoveThreadCommand) command);
            }
        }
        return result;
    }

    /**
     * добавляем команду перемещения писем в корзину
     */
    private void moveToTrash(AsyncDbHandler.CommonResponse<MailMessage, Integer> payload) {
        SelectChangedMailsCommand.Result result = (SelectChangedMailsCommand.Result) payload.getPayload();
        // With no selected ids the move is skipped and the chain continues directly with threads.
        if (result != null && !result.getIds().isEmpty()) {
            String trashLabel = getContext().getString(com.my.mail.R.string.trash_folder);
            // The destination is built from the localized trash label and id 500002, the same id
            // used for threads in removeThreads.
            MailBoxFolder destinationFolder = new MailBoxFolder(trashLabel, 500002L);
            addCommand(mailboxContext.getTransport().moveMessages(getContext(), mailboxContext,
                    destinationFolder, CollectionUtils.toArray(result.getIds())));
        } else {
            selectChangedThreads();
        }
    }

    private void updateMessagesMask(MoveMessage command) {
        // The mask update uses the ids from the move command's own params, so only messages that
        // were sent for moving are updated.
        MoveMessage.Params params = (MoveMessage.Params) command.getParams();
        UpdateMessagesMaskCommand.Params maskParams =
                new UpdateMessagesMaskCommand.Params(getLogin(), 3, params.getIdsToMove(), false, false);
        addCommand(new UpdateMessagesMaskCommand(getContext(), maskParams));
    }

    private void selectChangedThreads() {
        SelectLocalChangedThreadsDbCmd.Params params =
                new SelectLocalChangedThreadsDbCmd.Params(getLogin(),  new ChangesBitmask.Builder(0).setBit(3, true).build());
        addCommand(new SelectLocalChangedThreadsDbCmd(getContext(), params));
    }

    private void removeThreads(AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> payload) {
        // Null items append nothing, which ends the chain.
        if (payload.getItems() != null) {
            ThreadPostBaseParams.Builder builder = new ThreadPostBaseParams.Builder();
            for (MailThreadRepresentation threadRepresentation : payload.getItems()) {
                builder.add(threadRepresentation, 500002L);
            }
            addCommand(new RemoveThreadCommand(context, new ThreadPostBaseParams(mailboxContext, builder.build())));
        }
    }

    private void updateThreadsMask(RemoveThreadCommand command) {
        ThreadPostBaseParams params = command.getParams();
        UpdateThreadsMaskCommand.Params maskParams =
                new UpdateThreadsMaskCommand.Params(getLogin(), 3,
                        CollectionUtils.toArray(params.getThreadIds()), 950L, false, false);
        addCommand(new UpdateThreadsMaskCommand(getContext(), maskParams));
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        // Set after the base completion, so the result is OK no matter how the individual steps
        // ended.
        setResult(new CommandStatus.OK<>());
    }
}
