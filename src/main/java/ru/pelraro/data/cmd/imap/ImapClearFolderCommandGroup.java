/*
 * Clears a server folder given by its local id. A LoadFolderDirect command queued at the front
 * loads the folder record. A null response, an exception or an empty payload aborts the group with
 * ERROR_FOLDER_NOT_EXIST. Otherwise the record is kept, and onStoreReady later queues an
 * ImapClearFolderCommand for the folder's full name. That command's status becomes the group
 * result.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadFolderDirect;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.serverapi.MailCommandStatus;

class ImapClearFolderCommandGroup extends ImapCommandGroup {

    /**
     * Set only by a successful folder load. onStoreReady dereferences it, so it must be set by
     * then.
     */
    private MailBoxFolder folder;

    public ImapClearFolderCommandGroup(Context context, MailboxContext mailboxContext, long folderId) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));

        // The lookup login comes from the mailbox context's profile.
        AccountAndIDParams folderParams = new AccountAndIDParams<>(folderId, mailboxContext.getProfile().getLogin());
        addCommandAtFront(new LoadFolderDirect(context, folderParams));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        T commandStatus = super.onExecuteCommand(command, executorSelector);
        if (command instanceof LoadFolderDirect) {
            @SuppressWarnings("unchecked")
            final AsyncDbHandler.CommonResponse<MailBoxFolder, ?> folderResponse =
                    (AsyncDbHandler.CommonResponse<MailBoxFolder, ?>) commandStatus;
            // All three failures are reported the same way, as a missing folder with its id,
            // unlike the append group, which separates load errors from a missing folder.
            if (commandStatus == null || folderResponse.hasException()
                    || folderResponse.getPayload() == null) {
                final long folderId = (long) ((LoadFolderDirect) command).getParams().getValue();
                abort(new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(folderId));
            } else {
                folder = (MailBoxFolder) folderResponse.getPayload();
            }
        } else if (command instanceof ImapClearFolderCommand) {
            // The clear command's status becomes the group's result.
            setResult(commandStatus);
        }
        return commandStatus;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        // The clear targets the folder's full name from the loaded record.
        addCommand(new ImapClearFolderCommand(folder.getFullName(), store));
    }
}
