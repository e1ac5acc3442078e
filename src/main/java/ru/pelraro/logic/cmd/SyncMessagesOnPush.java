/*
 * Push-triggered message sync: CheckNewEmailsOnPush serves as the new-mail check inside the base
 * sync flow. copy() rebuilds a command from the same context, params, initiator and observer.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.cmd.database.SyncObserver;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "SYNC", logTag = "SyncMessagesOnPush")
public class SyncMessagesOnPush extends SyncOnPushBase {

    @Override
    public Object copy() {
        return createCopy();
    }

    public SyncMessagesOnPush(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
    }

    /**
     * This constructor passes params, initiator and observer on to SyncOnPushBase, and createCopy
     * relies on it.
     */
    public SyncMessagesOnPush(Context context, LoadMailsParams params, RequestInitiator initiator, @Nullable SyncObserver observer) {
        super(context, params, initiator, observer);
    }

    @Override
    protected CheckNewBase createCheckNew(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return new CheckNewEmailsOnPush(context, params, initiator);
    }

    /**
     * Builds a new command through the four-argument constructor, using this command's context,
     * params cast to raw LoadMailsParams, initiator and observer.
     */
    public SyncMailItemsCommand createCopy() {
        return new SyncMessagesOnPush(getContext(), (LoadMailsParams) getParams(), getInitiator(), getObserver());
    }


}
