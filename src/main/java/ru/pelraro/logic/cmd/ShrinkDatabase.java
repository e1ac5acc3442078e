/*
 * Runs a database shrink and then an account refresh, and reduces both outcomes to one group
 * status. The status starts as NOT_EXECUTED. The shrink command's own result is then stored with a
 * plain setResult, so it replaces whatever status was there. The refresh outcome finally sets OK
 * or ERROR through setStatusUnlessError, which leaves an ERROR already stored untouched.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ShrinkDbCmd;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.RefreshAccounts;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class ShrinkDatabase extends CommandGroup {

    public ShrinkDatabase(Context context, ShrinkDbCmd.Params params) {
        setStatusUnlessError(new CommandStatus.NOT_EXECUTED());
        addCommand(new ShrinkDbCmd(context, params));
        // The profiles are read once, here in the constructor, so the refresh works on the profile
        // list as it was before the shrink ran.
        addCommand(new RefreshAccounts(context, loadProfiles(context)));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        R result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof ShrinkDbCmd) {
            // This stores the shrink result with no ERROR check, unlike setStatusUnlessError.
            setResult(result);
        } else if (command instanceof RefreshAccounts) {
            // Either a null response or one that reports an exception counts as a failed refresh.
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            if (response != null && !response.hasException()) {
                setStatusUnlessError(new CommandStatus.OK());
            } else {
                setStatusUnlessError(new CommandStatus.ERROR());
            }
        }
        return result;
    }

    private List<MailboxProfile> loadProfiles(Context context) {
        return CommonDataManager.getInstance(context).getProfiles();
    }

    @SuppressWarnings("unchecked")
    private void setStatusUnlessError(CommandStatus status) {
        // Once ERROR is stored, any later OK or ERROR passed here is ignored, so an error stays
        // fixed.
        if (!(getResult() instanceof CommandStatus.ERROR)) {
            super.setResult(status);
        }
    }

}
