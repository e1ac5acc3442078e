/*
 * Switches a mailbox profile to a new transport in three steps: it clears push folder filter info
 * for the login, switches the transport data in the database, then saves the transport to the
 * account manager. If the database switch is cancelled, returns null or reports an exception,
 * removeAllCommands is called and the result becomes ERROR. Otherwise, completing the account
 * manager save sets OK. The first step's result is never inspected.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.account_manager.SaveTransportToAccountManagerCommand;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.CleanPushFolderFiltersInfo;
import ru.pelraro.data.cmd.database.SwitchTransportDbCmd;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.ReferenceTableStateKeeper;

public class SwitchTransportCleanupCommand extends CommandGroup {

    public SwitchTransportCleanupCommand(Context context, MailboxProfile newProfile) {
        addCommand(new CleanPushFolderFiltersInfo(context, newProfile.getLogin()));
        addCommand(new SwitchTransportDbCmd(context, newProfile, ReferenceTableStateKeeper.getInstance(context).getRepoFactory()));
        addCommand(new SaveTransportToAccountManagerCommand(context, newProfile));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        final T result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof SwitchTransportDbCmd) {
            // The null check comes before the cast, so a null result counts as failure instead of
            // causing an exception.
            if (command.isCancelled()
                    || result == null
                    || ((AsyncDbHandler.CommonResponse) result).hasException()) {
                removeAllCommands();
                setResult(new CommandStatus.ERROR());
            }
        }
        if (command instanceof SaveTransportToAccountManagerCommand) {
            // OK is set whatever the save command returned.
            setResult(new CommandStatus.OK());
        }
        return result;
    }
}
