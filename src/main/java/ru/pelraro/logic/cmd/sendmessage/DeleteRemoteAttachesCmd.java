/*
 * Clears temporary attachment files for every active profile, but only when there are no remaining
 * valid send-message parameters. The group first runs GetValidSendMessageParamsCountCmd. When that
 * succeeds with a count of 0, it appends ClearRemoteAttachDirCmd, which deletes each login's temp
 * files on the FILE_IO executor. With a nonzero count, or a failed count, no files are touched.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.GetValidSendMessageParamsCountCmd;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class DeleteRemoteAttachesCmd extends CommandGroup {

    /**
     * Kept so that the follow-up command and the profile lookup can be created after the count
     * finishes.
     */
    private final Context context;

    public DeleteRemoteAttachesCmd(Context context) {
        this.context = context;
        addCommand(new GetValidSendMessageParamsCountCmd(context));
    }

    @Override
    protected <T> T onExecuteCommand(Command<?, T> success, ExecutorSelector executorSelector) throws JSONException {
        Object result = super.onExecuteCommand(success, executorSelector);
        // isSuccessful is checked before the cast, so a failed count never reaches getCount().
        if (success instanceof GetValidSendMessageParamsCountCmd && DatabaseCommandBase.isSuccessful(result)) {
            AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) result;
            if (commonResponse.getCount() == 0) {
                // Logins are collected when the count result arrives, not at construction, so they
                // reflect the profiles active at that moment.
                addCommand(new ClearRemoteAttachDirCmd(context, collectLogins()));
            }
        }
        return (T) result;
    }

    private List<String> collectLogins() {
        List<String> logins = new ArrayList<>();
        // Only active profiles are listed; temp files of other logins are left in place.
        List<MailboxProfile> profileList = CommonDataManager.getInstance(context).getActiveProfiles();
        for (MailboxProfile profile : profileList) {
            logins.add(profile.getLogin());
        }
        return logins;
    }

    /**
     * Carries the login list as its params and returns no value.
     */
    private static class ClearRemoteAttachDirCmd extends Command<List<String>, Void> {

        private final Context context;

        ClearRemoteAttachDirCmd(Context context, List<String> logins) {
            super(logins);
            this.context = context;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
            // Runs on the executor named FILE_IO rather than the default one chosen by the base
            // Command.
            return executorSelector.getExecutor("FILE_IO");
        }

        @Override
        protected Void onExecute(ExecutorSelector executorSelector) {
            // One deleteTempFile call per login; an empty list does nothing.
            for (String login : getParams()) {
                AttachmentHelper.deleteTempFile(context, login);
            }
            return null;
        }
    }
}
