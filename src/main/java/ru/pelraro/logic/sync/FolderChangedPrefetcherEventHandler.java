/*
 * Reacts to a folder change by passing the mailbox context and the folder id from the extras to
 * the prefetcher's onMessageSelected; a null mailbox context does nothing.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;

public class FolderChangedPrefetcherEventHandler extends PrefetcherEventHandler {

    public FolderChangedPrefetcherEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void handle(MailboxContext mailboxContext) {
        if (mailboxContext != null) {
            getPrefetcher().onMessageSelected(mailboxContext, getFolderId());
        }
    }
}
