/*
 * Forwards a became-active event to the prefetcher as onMailboxStarted for the given mailbox, and
 * ignores events that arrive without a mailbox.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;

public class BecameActiveEventHandler extends PrefetcherEventHandler {

    public BecameActiveEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void handle(MailboxContext mailbox) {
        if (mailbox == null) {
            return;
        }

        getPrefetcher().onMailboxStarted(mailbox);
    }
}
