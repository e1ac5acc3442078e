/*
 * Base for handlers that turn a prefetch event into a call on a Prefetcher. The constructor
 * rejects a null account, prefetcher or extras, and subclasses implement handle. The folder and
 * thread ids travel in the extras Bundle under keys that the static put helpers write and that
 * getFolderId and getThreadId read.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;

public abstract class PrefetcherEventHandler {

    /**
     * Package-private and not final, unlike the other fields, so code in this package can replace
     * it after the constructor's null check.
     */
    Account account;

    private Prefetcher prefetcher;

    private Bundle extras;

    PrefetcherEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        if (prefetcher == null) {
            throw new IllegalArgumentException("prefetcher == null");
        }
        if (extras == null) {
            throw new IllegalArgumentException("extras == null");
        }
        if (account == null) {
            throw new IllegalArgumentException("account == null");
        }
        this.prefetcher = prefetcher;
        this.extras = extras;
        this.account = account;
    }

    abstract void handle(MailboxContext mailboxContext);

    protected Prefetcher getPrefetcher() {
        return prefetcher;
    }

    protected Bundle getExtras() {
        return extras;
    }

    protected Account getAccount() {
        return account;
    }

    protected DataManager getDataManager() {
        // Goes through the prefetcher, so the data manager is always the one that the prefetcher
        // uses.
        return getPrefetcher().getDataManager();
    }

    protected long getFolderId() {
        // Bundle.getLong returns 0 when the key is absent, so an unset folder id reads as 0.
        return getExtras().getLong("EXTRA_KEY_FOLDER_ID");
    }

    String getThreadId() {
        // Returns null when no thread id was put into the extras.
        return getExtras().getString("extra_key_thread_id");
    }

    /**
     * Writes under the same key that getFolderId reads; callers fill the extras with these helpers
     * before building a handler.
     */
    public static void putFolderId(Bundle extras, long folderId) {
        extras.putLong("EXTRA_KEY_FOLDER_ID", folderId);
    }

    public static void putThreadId(Bundle extras, String threadId) {
        extras.putString("extra_key_thread_id", threadId);
    }
}
