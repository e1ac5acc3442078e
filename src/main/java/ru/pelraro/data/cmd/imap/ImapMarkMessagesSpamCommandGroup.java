/*
 * Moves messages into a folder that is first looked up in the local database by a fixed id. The
 * parent is built with a null target, and the LoadFolderDirect result fills it in through
 * setTargetFolder. If the lookup yields no folder, the group aborts with a folder-not-exist
 * status.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadFolderDirect;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.serverapi.MailCommandStatus;

class ImapMarkMessagesSpamCommandGroup extends ImapMoveMessageCommandGroup {

    public ImapMarkMessagesSpamCommandGroup(Context context, MailboxContext mailboxContext, String[] ids) {
        // The target stays null until the lookup below succeeds.
        super(context, mailboxContext, null, ids);
        AccountAndIDParams params = new AccountAndIDParams<>(
                950L, mailboxContext.getProfile().getLogin());
        // Put at the front so it runs ahead of commands queued later, including the moves that
        // read the target folder's full name.
        addCommandAtFront(new LoadFolderDirect(context, params));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(command, selector);
        if (command instanceof LoadFolderDirect) {
            AsyncDbHandler.CommonResponse callResult = (AsyncDbHandler.CommonResponse) result;
            // A null response, an exception or an empty payload all count as a missing folder.
            if (callResult == null || callResult.hasException() || callResult.getPayload() == null) {
                // The id for the error status is read back from the command's own params rather
                // than repeated here.
                long id = (Long) ((AccountAndIDParams) ((LoadFolderDirect) command).getParams()).getValue();
                abort(new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(Long.valueOf(id)));

            } else {
                setTargetFolder((MailBoxFolder) callResult.getPayload());
            }
        }
        return result;
    }
}
