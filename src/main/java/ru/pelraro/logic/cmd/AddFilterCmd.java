/*
 * Command group that adds a mail filter on the server for the mailbox's login and folder, and
 * records two kinds of server refusal as flags. The filter command is queued after any commands
 * the superclass constructor adds. Each result then passes through onExecuteCommand, which looks
 * only at errors from that filter command.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.AddFilterCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

public class AddFilterCmd extends CheckFilterExistingCmd {

    /**
     * Set when the server answers with the error code "over_limit". Neither this flag nor
     * alreadyExists is ever reset.
     */
    private boolean overLimit;
    private boolean alreadyExists;

    public AddFilterCmd(Context context, MailboxContext mailboxContext, FilterParameters filterParameters) {
        super(context, mailboxContext, filterParameters);
        final String login = MailboxContextUtil.getLogin(mailboxContext);
        FolderState folderState = MailboxContextUtil.asFolderState(mailboxContext);
        addCommand(new AddFilterCommand(context, new AddFilterCommand.Params(login, folderState, filterParameters)));
    }

    public boolean isOverLimit() {
        return overLimit;
    }

    public boolean isAlreadyExists() {
        return alreadyExists;
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(command, executorSelector);
        // Only an ERROR status whose data is a String is examined. Any other code, or data that is
        // not a string, leaves both flags unchanged, and the result is returned as is in every
        // case.
        if (command instanceof AddFilterCommand && result instanceof CommandStatus.ERROR) {
            CommandStatus.ERROR errorStatus = (CommandStatus.ERROR) result;
            if (errorStatus.getData() instanceof String) {
                String code = (String) errorStatus.getData();
                if (code.equals("over_limit")) {
                    overLimit = true;
                } else if (code.equals("exists")) {
                    alreadyExists = true;
                }
            }
        }
        return result;
    }
}
