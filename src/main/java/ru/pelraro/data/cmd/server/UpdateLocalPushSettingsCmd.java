package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.cmd.ScheduleLocalPushPollingCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandGroup;

/**
 * Brings the periodic check for local pushes in line with the configuration the accounts have now
 * (scheduled, or cancelled when the configuration turns it off).
 */
public class UpdateLocalPushSettingsCmd extends CommandGroup {

    public UpdateLocalPushSettingsCmd(Context context, MailboxContext mailboxContext) {
        addCommand(new ScheduleLocalPushPollingCmd(context, ConfigurationRepository.from(context).getConfiguration()));
    }
}
