/*
 * A folder append that first checks whether the folder's newest message already matches this one,
 * comparing subject and sent date. If it matches, all pending commands are dropped and the group
 * ends with OK, skipping the append. A failed check aborts the group, and a missing folder also
 * ends with OK instead of an error.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import javax.annotation.Nullable;
import javax.mail.Flags;
import javax.mail.internet.MimeMessage;

import org.json.JSONException;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

class ImapCheckedAppendMessageToFolderCommandGroup extends ImapAppendMessageToFolderCommandGroup {

    public ImapCheckedAppendMessageToFolderCommandGroup(Context context, MailboxContext mailboxContext,
                                                        long folderId, MimeMessage message, Flags.Flag[] flags) {
        super(context, folderId, message, flags, MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext));
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        ImapCheckMessageInFolder.Params params
                = new ImapCheckMessageInFolder.Params(getMessage(), getFolderName());
        ImapCheckMessageInFolder checkMessageCommand = new ImapCheckMessageInFolder(store, params);
        // The check is queued before super.onStoreReady adds the append command.
        addCommand(checkMessageCommand);
        super.onStoreReady(store);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        // The parent handles the folder load and the append result first. This override then
        // handles only the check.
        T commandStatus = super.onExecuteCommand(command, executorSelector);
        if (command instanceof ImapCheckMessageInFolder) {
            CommandStatus<Boolean> checkResult = (CommandStatus<Boolean>) commandStatus;
            if (checkResult instanceof CommandStatus.OK) {
                // The message is already present, so the pending append is removed and the group
                // succeeds without a second copy.
                if (checkResult.getData()) {
                    removeAllCommands();
                    setResult(new CommandStatus.OK<Void>());
                }
            } else {
                // A non-OK check status aborts the whole group with that status.
                abort((CommandStatus) checkResult);
            }
        }
        return commandStatus;
    }

    @Override
    protected void onFolderNotExist(long folderId) {
        // With no folder there is nothing to append to. The group ends with OK rather than
        // ERROR_FOLDER_NOT_EXIST.
        removeAllCommands();
        setResult(new CommandStatus.OK<Void>());
    }

}
