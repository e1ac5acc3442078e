/*
 * Prefetches threads for the current folder. It first queues a database count of the threads
 * stored for that folder and account. When the count comes back without an exception and below 20,
 * it appends a thread sync command from SyncCommandBuilder. The sync command therefore runs only
 * after the count step, and only when local data is sparse.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.CountThreadsInFolderDbCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;

public class ThreadsInFolderPrefetch extends OrdinaryPrefetch {

    public ThreadsInFolderPrefetch(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
        // The count is the first queued step; onExecuteCommand reacts to its result.
        addCommand(new CountThreadsInFolderDbCmd(
                context,
                new AccountAndIDParams<>(mailboxContext.getFolderId(), mailboxContext.getProfile().getLogin())));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> success, ExecutorSelector executorSelector) throws JSONException {
        // The base class runs the command; the result is inspected only when it came from the
        // count step.
        Object result = super.onExecuteCommand(success, executorSelector);
        if (success instanceof CountThreadsInFolderDbCmd && result instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) result;
            // Example: a count of 7 with no exception queues the sync; a count of 20, or any count
            // carrying an exception, queues nothing.
            if (commonResponse.getCount() < 20 && commonResponse.getException() == null) {
                // Passes 0 and 20 along with the mailbox context and id; this is the same 20 used
                // in the threshold above.
                LoadMailsParams params = new LoadMailsParams<>(getMailboxContext(), getMailboxId(), 0, 20);
                addCommand(SyncCommandBuilder.obtain(context).threadsCommand(params));
            }
        }
        // The result is returned unchanged, whichever command produced it.
        return (T) result;
    }
}
