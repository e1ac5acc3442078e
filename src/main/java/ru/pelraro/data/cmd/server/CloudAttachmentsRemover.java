/*
 * Removes a list of cloud attachments by queuing, for each AttachCloudStock, a
 * RemoveFromCloudBundle command wrapped in AuthorizedCommandImpl, all inside one command group.
 * Each execution is watched: a wrapped command that does not return CommandStatus.OK triggers
 * removeAllCommands, and its result is remembered. When the group finishes, that remembered result
 * becomes the group's result, or an OK status if nothing failed.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CloudAttachmentsRemover")
public class CloudAttachmentsRemover extends CommandGroup {

    /**
     * Own record of the added commands, used to tell them apart from any other command passing
     * through onExecuteCommand.
     */
    private final List<Command> commands = new ArrayList<>();
    @Nullable
    private Object pendingResult;

    public CloudAttachmentsRemover(Context context, MailboxContext mailboxContext, List<AttachCloudStock> attachCloudStocks) {
        for (AttachCloudStock attachCloudStock : attachCloudStocks) {
            RemoveFromCloudBundle.Params cmdParams = new RemoveFromCloudBundle.Params(mailboxContext, attachCloudStock.getFileId(), attachCloudStock.getBundleId());
            final Command removeCommand = new RemoveFromCloudBundle(context, cmdParams);
            // Login and folder state come from the same mailbox context as the removal params.
            final AuthorizedCommandImpl authorizedCommand = new AuthorizedCommandImpl(context, removeCommand, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            this.commands.add(authorizedCommand);
            addCommand(authorizedCommand);
        }
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        final Object result = super.onExecuteCommand(command, selector);
        // Any result other than CommandStatus.OK, including null, counts as a failure.
        if (commands.contains(command) && !(result instanceof CommandStatus.OK)) {
            removeAllCommands();
            pendingResult = result;
        }
        // The result is passed through unchanged whether or not it stopped the group.
        return (T) result;
    }

    @Override
    protected void onExecutionComplete() {
        // An empty attachment list also ends here with nothing stored, so the group reports OK.
        if (pendingResult == null) {
            setResult(new CommandStatus.OK<Void>());
        } else {
            setResult(pendingResult);
        }
    }
}
