/*
 * Syncs a thread's message headers from the server when the local database holds few of them. The
 * constructor queues a count of the thread's stored messages. When the count finishes, a
 * background thread-messages sync is queued, but only if the count is below 20 and it succeeded.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.CountThreadMessagesDbCmd;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;

public class HeadersInThreadPrefetch extends OrdinaryPrefetch {

    private final String threadId;

    public HeadersInThreadPrefetch(Context context, MailboxContext mailboxContext, String threadId) {
        super(context, mailboxContext);
        this.threadId = threadId;
        addCommand(new CountThreadMessagesDbCmd(context, new AccountAndIDParams<>(this.threadId, mailboxContext.getProfile().getLogin())));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(cmd, selector);
        if (cmd instanceof CountThreadMessagesDbCmd) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // Example: 12 stored messages queue the sync; 20 or more, a null response or a count
            // error queue nothing, and the group ends.
            if (response != null && response.getCount() < 20 && response.getException() == null) {
                LoadMailsParams params = new LoadMailsParams<>(getMailboxContext(), threadId, 0, 20);
                addCommand(SyncCommandBuilder.obtain(context).withInitiator(RequestInitiator.BACKGROUND).threadMessagesCommand(params));
            }
        }
        return result;
    }
}
