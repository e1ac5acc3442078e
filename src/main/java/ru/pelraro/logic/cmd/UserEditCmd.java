/*
 * Runs a user-edit server command and, when that edit succeeds with mail-check parameters, follows
 * it with a local database update of the mail-check profile's disabled flag. Each executed child
 * passes through onExecuteCommand, which first delegates to the parent and then inspects the
 * child's type and result. A failed profile update replaces the group's result with that update's
 * own result.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.UpdateMailCheckProfileCommand;
import ru.pelraro.data.cmd.server.MailCheckUserEditParams;
import ru.pelraro.data.cmd.server.SimpleDependentStatusCmd;
import ru.pelraro.data.cmd.server.UserEditCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBase;

public class UserEditCmd extends SimpleDependentStatusCmd<UserEditCommand, CommandStatus<?>> {

    public UserEditCmd(Context context, MailboxContext mailbox, UserEditCommand userEditCommand) {
        super(context, mailbox, userEditCommand);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T res = super.onExecuteCommand(cmd, executorSelector);
        // Only a successful server edit can trigger the follow-up, and only mail-check parameters
        // add it; any other parameter type adds nothing.
        if (cmd instanceof UserEditCommand && ServerCommandBase.statusOK(res)) {
            final UserEditCommand.Params params = ((UserEditCommand) cmd).getParams();
            if (params instanceof MailCheckUserEditParams) {
                // The update is added to this group as another child, so it comes back through
                // this method later, where the else branch checks its result.
                addCommand(new UpdateMailCheckProfileCommand(getContext(), getLogin(), ((MailCheckUserEditParams) params).isDisabled()));
            }
        } else if (cmd instanceof UpdateMailCheckProfileCommand
                && !DatabaseCommandBase.isSuccessful(((UpdateMailCheckProfileCommand) cmd).getResult())) {
            // This replaces whatever result was set before, so callers see the database failure
            // and not the earlier server success.
            setResult(res);
        }
        return res;
    }
}
