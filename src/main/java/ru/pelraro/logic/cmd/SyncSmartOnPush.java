/*
 * Push-triggered smart sync: SyncOnPushBase supplies the push handling, and this class supplies
 * CheckNewSmartOnPush as the check-new step.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;

public class SyncSmartOnPush extends SyncOnPushBase {

    /**
     * Rebuilds the command from its context, params and initiator; that constructor passes no
     * observer, so the copy's base gets null.
     */
    @Override
    public Object copy() {
        return createCopy();
    }

    public SyncSmartOnPush(Context context, MailboxContext mailboxContext) {
        super(context, mailboxContext);
    }

    public SyncSmartOnPush(Context context, LoadMailsParams params, RequestInitiator initiator) {
        super(context, params, initiator);
    }

    @Override
    protected CheckNewBase createCheckNew(Context context, LoadMailsParams params, RequestInitiator initiator) {
        return new CheckNewSmartOnPush(context, params, initiator);
    }

    public SyncMailItemsCommand createCopy() {
        return new SyncSmartOnPush(getContext(), (LoadMailsParams) getParams(), getInitiator());
    }
}
