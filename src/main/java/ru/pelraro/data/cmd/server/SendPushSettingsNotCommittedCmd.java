/*
 * Looks up the profiles whose push filter actions are still unsynced and, when there are any,
 * queues one SendPushSettingsCmd for all of them.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetProfileIfActionsUnsyncedCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SendPushSettingsNotCommittedCmd", logLevel = Level.D)
public class SendPushSettingsNotCommittedCmd extends DependentStatusCmd {

    /**
     * Kept so the nested SendPushSettingsCmd gets the same mailbox context, and with it the same
     * login and folder state.
     */
    private final MailboxContext mailboxContext;

    public SendPushSettingsNotCommittedCmd(Context context, MailboxContext mailboxContext) {
        super(context, SendPushSettingsCmd.class, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.mailboxContext = mailboxContext;
        addCommand(new GetProfileIfActionsUnsyncedCommand(context));
        // The result is preset to OK before any sub-command runs.
        setResult(new CommandStatus.OK<Void>());
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector selector) throws JSONException {
        R result = super.onExecuteCommand(command, selector);
        if (command instanceof GetProfileIfActionsUnsyncedCommand) {
            // The result is cast unchecked to a response of MailboxProfile items.
            handleUnsyncedProfiles((AsyncDbHandler.CommonResponse<MailboxProfile, String>) result);
        }
        return result;
    }

    private void handleUnsyncedProfiles(AsyncDbHandler.CommonResponse<MailboxProfile, String> result) {
        List<MailboxProfile> items = result.getItems();
        // A null or empty list queues nothing more; otherwise every returned profile goes to a
        // single SendPushSettingsCmd.
        if (CollectionUtils.isNotEmpty(items)) {
            addCommand(new SendPushSettingsCmd(getContext(), mailboxContext, items));
        }
    }
}
