/*
 * Handles a manual sync by starting a manual prefetch for the mailbox, but only when the mailbox
 * context has a profile; otherwise it only logs the account name.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;
import ru.pelraro.util.log.Log;

public class ManualSyncPrefetcherEventHandler extends PrefetcherEventHandler {

    private static final Log LOG = Log.getLog(ManualSyncPrefetcherEventHandler.class);

    public ManualSyncPrefetcherEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);

    }

    @Override
    void handle(MailboxContext mailboxContext) {
        // The context itself is dereferenced without a null check, so callers must pass a non-null
        // mailbox context.
        if (mailboxContext.getProfile() != null) {
            LOG.d("onManuallySync manual sync,  account =" + getAccount().name);
            getPrefetcher().onManualPrefetch(mailboxContext);
        } else {
            LOG.d("onManuallySync: not fount profile " + getAccount().name);
        }
    }
}
