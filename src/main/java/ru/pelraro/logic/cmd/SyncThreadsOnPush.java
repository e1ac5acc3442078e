/*
 * Thread sync started by a push, built on SyncOnPushBase, with CheckNewThreadsOnPush as its check.
 * It can be created from a mailbox context or from explicit params and initiator. copy() uses the
 * second constructor with the current values.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SyncThreadsOnPush", logCategory = "SYNC")
public class SyncThreadsOnPush extends SyncOnPushBase {

    public SyncThreadsOnPush(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
    }

    public SyncThreadsOnPush(Context context, LoadMailsParams params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @Override
    public Object copy() {
        return createSyncCommand();
    }

    public SyncMailItemsCommand createSyncCommand() {
        return new SyncThreadsOnPush(getContext(), (LoadMailsParams) getParams(), getInitiator());
    }

    @Override
    protected CheckNewBase createCheckNew(Context context, LoadMailsParams params, RequestInitiator initiator) {
        // Unlike SyncThreadsCommand, this class creates the push-specific check directly, with no
        // typed hook to override.
        return new CheckNewThreadsOnPush(context, params, initiator);
    }
}
