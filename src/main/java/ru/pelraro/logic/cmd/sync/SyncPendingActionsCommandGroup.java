/*
 * Replays a queue of pending actions, loaded from the database, as commands inside this group. The
 * constructor queues a select of pending actions. When it finishes, the returned queue is polled
 * one action at a time: each action's mailbox command, if it has one, runs before its follow-up
 * command. When the queue runs out after a follow-up, another select is queued, so actions stored
 * in the meantime are also handled. A mailbox command judged failed ends the run with ERROR. Any
 * other non-OK result drops the queued work and deletes all pending actions for the login.
 */
package ru.pelraro.logic.cmd.sync;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Queue;

import javax.annotation.CheckForNull;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.sync.DeleteAllPendingSyncActionDbCmd;
import ru.pelraro.data.cmd.database.sync.SelectPendingSyncActionCommand;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.logic.cmd.sync.base.PendingAction;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class SyncPendingActionsCommandGroup extends CommandGroup {

    /**
     * Polled by processNextAction. It is set from the select payload and nulled on abort, which
     * makes processNextAction return false from then on.
     */
    private Queue<PendingAction> pendingActions;
    private Context context;

    /**
     * Для каждого отложенного действия: syncCommand выполняется первым (если есть),
     * followUpCommand добавляется после его успешного выполнения.
     */
    private Command syncCommand;
    private Command followUpCommand;
    private MailboxContext mailboxContext;


    public SyncPendingActionsCommandGroup(Context context, MailboxContext mailboxContext) {
        this.context = context;
        this.mailboxContext = mailboxContext;

        // The run starts as OK, so a run with nothing pending ends successfully. Only the failure
        // branches below replace this result with ERROR.
        setResult(new CommandStatus.OK<>());
        addCommand(new SelectPendingSyncActionCommand(context, mailboxContext));
    }

    @CheckForNull
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        // The superclass executes the command first; every branch below only reacts to its result.
        final R result = super.onExecuteCommand(command, executorSelector);


        if (command instanceof SelectPendingSyncActionCommand) {
            final AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // With a null result nothing is queued, and the OK result set in the constructor
            // stands.
            if (result != null) {
                // The unchecked cast relies on the select command's payload being a Queue of
                // PendingAction.
                pendingActions = (Queue<PendingAction>) response.getPayload();
                processNextAction();
            }
        } else if (syncCommand == command) {
            //command executed
            if (result instanceof CommandStatus.OK) {
                // The follow-up is queued only once the mailbox command has returned OK.
                addCommand(followUpCommand);
            } else if (SyncMailItemsCommand.isCommandFailed(command)) {
                // Removing the queued commands and nulling the queue means no later action or
                // reselect can run after the ERROR result.
                removeAllCommands();
                pendingActions = null;
                setResult(new CommandStatus.ERROR<>());
            } else {
                // A non-OK result that is not judged a failure does not retry. The remaining work
                // is discarded and every pending action stored for this profile's login is
                // deleted.
                pendingActions = null;
                removeAllCommands();
                addCommand(new DeleteAllPendingSyncActionDbCmd(
                        context, mailboxContext.getProfile().getLogin()));
            }
        } else if (followUpCommand == command) {

            // The follow-up has finished, so the next action is queued. Once the queue is empty,
            // the database is read again, and a select that returns an empty queue adds nothing,
            // so the run stops.
            if (!processNextAction()) {
                addCommand(new SelectPendingSyncActionCommand(context, mailboxContext));

            }
        } else if (command instanceof DeleteAllPendingSyncActionDbCmd) {
            // Completing the bulk delete counts as success, even though the pending actions were
            // dropped rather than replayed.
            setResult(new CommandStatus.OK<>());
        } else if (result instanceof CommandStatus.NOT_EXECUTED) {
            // нам тут сказали что выполнить не реально, надо сигналить.
            setResult(new CommandStatus.ERROR<>());
        } else if (!this.hasMoreCommands()) {
            // This covers commands outside the branches above: once nothing remains queued, the
            // group reports OK.
            setResult(new CommandStatus.OK<>());
        }
        return result;
    }

    /**
     * Queues at most one action and returns true if it did so. When createMailboxCommand gives
     * null, the follow-up is queued directly. The null syncCommand then never matches an executed
     * command, so the follow-up branch handles it as usual.
     */
    private boolean processNextAction() {
        if (pendingActions != null && !pendingActions.isEmpty()) {
            final PendingAction pendingAction = pendingActions.poll();
            if (pendingAction != null) {
                // Both fields are overwritten for each action, so the identity checks in
                // onExecuteCommand match only the current action's pair.
                followUpCommand = pendingAction.createCommand(context);
                syncCommand = pendingAction.createMailboxCommand(context, mailboxContext);
                if (syncCommand != null) {
                    addCommand(syncCommand);
                } else {
                    addCommand(followUpCommand);
                }
                return true;
            }
        }
        return false;
    }
}
