/*
 * Serves a thread's messages straight from the in-memory message cache, with no database or server
 * step. doLoad hands off to fetchCachedMessages, which selects cached messages by thread id, by
 * the current profile's login and by a fixed set of folder ids. It caps the result at the loader's
 * limit and wraps the list in an already-completed future, so callers get the same future type a
 * command would return.
 */
package ru.pelraro.logic.content.impl;

import java.util.List;

import ru.pelraro.data.cache.CacheIndexField;
import ru.pelraro.data.cache.IndexQuery;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture;
import ru.pelraro.mailbox.cmd.ObservableFuture;

class ThreadMessagesLoader$1 extends BaseEntityManager.FromCacheLoader {
    @Override
    protected Object doLoad() throws AccessibilityException {
        return fetchCachedMessages();
    }

    /**
     * entityId is cast to String, so this loader's entity key must be a thread id string; any
     * other key type fails with ClassCastException at the cast.
     */
    protected ObservableFuture<List<MailMessage>> fetchCachedMessages() {
        String accountName = getMailboxContext().getProfile().getLogin();
        // only the thread's messages that lie in the listed folders
        List<MailMessage> list = dataManager.getMailCache().getMessagesCache().select(new IndexQuery.Builder()
                .equal(CacheIndexField.THREAD, (String) this.entityId)
                .equal(CacheIndexField.ACCOUNT, accountName)
                .addValue(CacheIndexField.FOLDER, Long.valueOf(500002L))
                .addValue(CacheIndexField.FOLDER, Long.valueOf(950L))
                .addValue(CacheIndexField.FOLDER, Long.valueOf(500001L))
                .addValue(CacheIndexField.FOLDER, Long.valueOf(500006L))
                .addValue(CacheIndexField.FOLDER, Long.valueOf(500009L))
                .setLimit(this.limit)
                .build());
        // The query has already run synchronously by this point, so the returned future is
        // complete before it is handed back.
        return new AlreadyDoneObservableFuture<>(list);
    }
}
