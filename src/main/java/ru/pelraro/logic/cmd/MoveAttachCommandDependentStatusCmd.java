/*
 * Wraps a single MoveAttachCommand in a DependentStatusCmd keyed on MoveAttachCommand.class, with
 * login and folder state resolved from a null mailbox context. Each sub-command's response is
 * republished as the group's result.
 */
package ru.pelraro.logic.cmd;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.logic.cmd.attachments.MoveAttachCommand;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.DependentStatusCmd;

public class MoveAttachCommandDependentStatusCmd extends DependentStatusCmd {

    public MoveAttachCommandDependentStatusCmd(MoveAttachCommand moveAttachCommand) {
        super(moveAttachCommand.getContext(), MoveAttachCommand.class,
                MailboxContextUtil.getLogin(null), MailboxContextUtil.asFolderState(null));
        addCommand(moveAttachCommand);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executor) throws JSONException {
        // The result is overwritten after every executed command, so the last response wins.
        T response = super.onExecuteCommand(cmd, executor);
        setResult(response);
        return response;
    }
}
