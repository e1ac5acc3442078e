/*
 * On logout, tells the prefetcher that the mailbox is closed and then removes this account's
 * prefetcher from the PrefetcherManager. The manager is found through the application taken from
 * the prefetcher's data manager.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;
import ru.pelraro.logic.prefetch.PrefetcherManager;
import ru.pelraro.utils.Locator;

public class LogoutPrefetcherEventHandler extends PrefetcherEventHandler {

    public LogoutPrefetcherEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void handle(MailboxContext mailboxContext) {
        getPrefetcher().onMailboxClosed(mailboxContext);
        // Runs after onMailboxClosed, so the prefetcher handles the close before the manager drops
        // it for this account.
        unregisterPrefetcher();
    }

    private void unregisterPrefetcher() {
        Context context = getDataManager().getApplication();
        PrefetcherManager manager = Locator.from(context).locate(PrefetcherManager.class);
        manager.removePrefetcher(getAccount());
    }
}
