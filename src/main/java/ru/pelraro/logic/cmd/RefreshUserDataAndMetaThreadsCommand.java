/*
 * Requests the user's data from the server through an authorized wrapper. When the answer is OK,
 * the metathreads lock flag from it is written locally by a SyncLocalMetaThreadOptionCommand, and
 * that OK status becomes the group's result. The login is captured at construction because the
 * sync command is created only later, during execution. A non-OK answer appends nothing, and this
 * class sets no result.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.GetUserDataCommand;
import ru.pelraro.logic.cmd.metathreads.SyncLocalMetaThreadOptionCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

/**
 * Запрос данных пользователя и, если получается, выставление опции лока метатредов
 */
public class RefreshUserDataAndMetaThreadsCommand extends CommandGroup {
    private final Context context;
    private final String login;

    public RefreshUserDataAndMetaThreadsCommand(@NonNull Context context, @NonNull MailboxContext mailboxContext) {
        // The login is read from the profile now and used later in syncMetaThreadOption.
        login = mailboxContext.getProfile().getLogin();
        this.context = context;
        requestUserData(mailboxContext);
    }

    private void requestUserData(@NonNull MailboxContext mailboxContext) {
        GetUserDataCommand getUserDataCommand = new GetUserDataCommand(context, new GetUserDataCommand.Params(mailboxContext));
        // The request is wrapped in AuthorizedCommandImpl, so onExecuteCommand matches on the
        // wrapper type rather than on GetUserDataCommand.
        addCommand(AuthorizedCommandImpl.create(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext), getUserDataCommand));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        R result = super.onExecuteCommand(command, executorSelector);
        // Any status other than CommandStatus.OK skips the option sync and leaves the result unset
        // by this method.
        if (command instanceof AuthorizedCommandImpl && command.getResult() instanceof CommandStatus.OK) {
            CommandStatus.OK status = (CommandStatus.OK) command.getResult();
            // The cast relies on the OK data of the wrapped request being a
            // GetUserDataCommand.Result.
            GetUserDataCommand.Result resultData = (GetUserDataCommand.Result) status.getData();
            syncMetaThreadOption(login, resultData.isMetaThreadsLocked());
            // The group's result is the user-data status, not the result of the sync command
            // appended just above.
            setResult(status);
        }
        return result;
    }

    private void syncMetaThreadOption(String login, boolean isMetaThreadsLocked) {
        SyncLocalMetaThreadOptionCommand command = new SyncLocalMetaThreadOptionCommand(context, new SyncLocalMetaThreadOptionCommand.Params(login, isMetaThreadsLocked));
        addCommand(command);
    }

}
