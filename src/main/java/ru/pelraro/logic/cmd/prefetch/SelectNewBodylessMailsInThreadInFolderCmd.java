/*
 * Reuses the thread-in-folder selection of BaseMailsInThreadsInFoldersSelectCmd, supplying
 * SelectBodylessMailsInThread as the per-thread database command.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.logic.content.MailboxContext;

public class SelectNewBodylessMailsInThreadInFolderCmd extends BaseMailsInThreadsInFoldersSelectCmd {

    public SelectNewBodylessMailsInThreadInFolderCmd(Context context, MailboxContext mailboxContext) {
        // The base constructor takes the mailbox context first, the reverse of this constructor's
        // argument order.
        super(mailboxContext, context);
    }

    @Override
    @NonNull
    protected SelectMessagesInThreadDbCmd createMessagesInThreadCmd(SelectMessagesInThreadDbCmd.Params params) {
        // Built with the params prepared by the base command and this command's context.
        return new SelectBodylessMailsInThread(getContext(), params);
    }
}
