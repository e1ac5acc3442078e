package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;

public class CheckNewPrefetcherEventHandler extends PrefetcherEventHandler {

    public CheckNewPrefetcherEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void handle(MailboxContext mailbox) {
        if (mailbox == null) {
            return;
        }

        // The cast requires every mailbox reaching this handler to be a BaseMailboxContext.
        BaseMailboxContext mailboxContext = (BaseMailboxContext) mailbox;
        // The folder id from the extras becomes the mailbox's folder before the prefetcher is
        // resumed.
        mailboxContext.setFolderId(getFolderId());
        getPrefetcher().onMailboxResumed(mailbox);
    }

    /**
     * The delay in seconds after which the check for new mail was asked for.
     */
    public static void putDelay(Bundle extras, long delayInSec) {
        extras.putLong("EXTRA_KEY_DELAY", delayInSec);
    }
}
