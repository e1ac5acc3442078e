/*
 * Forwards a cancel event to the prefetcher as onMailboxExited. Unlike the handlers that check
 * first, it passes a null mailbox straight through.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;

public class CancelPrefetcherEventHandler extends PrefetcherEventHandler {
    public CancelPrefetcherEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void handle(MailboxContext mailbox) {
        getPrefetcher().onMailboxExited(mailbox);
    }
}
