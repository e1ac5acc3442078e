/*
 * A command group that first schedules local push polling with the current configuration and then
 * reads the folders of all accounts. When that read succeeds, onExecuteCommand turns each folder
 * into a FOLDER push filter entry and appends a command to the group that saves the entries. The
 * list keeps the order in which the folders came back.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.GetFoldersMultiaccCommand;
import ru.pelraro.data.cmd.database.pushfilters.SaveNewPushFilterItemsDbCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.ScheduleLocalPushPollingCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

/**
 * Brings the periodic check for local pushes in line with the configuration the accounts have now
 * (scheduled, or cancelled when the configuration turns it off), and the folder push filters in
 * line with the folders the accounts have now.
 */
public class UpdateLocalPushSettingsCmd extends CommandGroup {

    /**
     * Kept only for the save command, which is created after the folders arrive.
     */
    private final Context context;

    public UpdateLocalPushSettingsCmd(Context context, MailboxContext mailboxContext) {
        this.context = context;
        // The configuration is read once, when the group is constructed, not when it runs.
        addCommand(new ScheduleLocalPushPollingCmd(context, ConfigurationRepository.from(context).getConfiguration()));
        addCommand(new GetFoldersMultiaccCommand(context));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector selector) throws JSONException {
        // The command runs through the group first; the hook only inspects the result and returns
        // it unchanged.
        R result = super.onExecuteCommand(command, selector);
        // The results of other commands, and a failed folder read, pass through untouched, and in
        // that case no filters are saved.
        if (command instanceof GetFoldersMultiaccCommand && DatabaseCommandBase.isSuccessful(result)) {
            List<PushFilterEntity> items = new ArrayList<>();
            // The cast depends on the result type of GetFoldersMultiaccCommand and is unchecked,
            // which is why the warning is suppressed.
            for (MailBoxFolder folder : ((AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>) result).getItems()) {
                // Adds one entry per folder, made from the folder id, account name and folder
                // name; for example, two accounts with three folders each give six entries.
                items.add(new PushFilterEntity(folder.getId(), PushFilter.Type.FOLDER, folder.getAccountName(), folder.getName()));
            }
            addCommand(new SaveNewPushFilterItemsDbCommand(context, items));
        }
        return result;
    }
}
