/*
 * Reuses the thread-in-folder selection of BaseMailsInThreadsInFoldersSelectCmd. It supplies
 * SelectMailWithAttachmentInThread as the per-thread database command, so each thread is queried
 * with that class and the params the base builds.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.logic.content.MailboxContext;

public class SelectMailsWithAttachmentsInThreadInFolder extends BaseMailsInThreadsInFoldersSelectCmd {
    public SelectMailsWithAttachmentsInThreadInFolder(MailboxContext mailboxContext, Context context) {
        super(mailboxContext, context);
    }

    @NonNull
    @Override
    protected SelectMessagesInThreadDbCmd createMessagesInThreadCmd(SelectMessagesInThreadDbCmd.Params params) {
        // Called with params already prepared by the base command; the new command is built with
        // this command's context.
        return new SelectMailWithAttachmentInThread(getContext(), params);
    }
}
