/*
 * Serves a folder's thread list from the in-memory thread-representation cache. doLoad hands off
 * to fetchCachedThreads, which queries by folder id (the entityId) and by the current profile's
 * login, caps the result at limit and returns an already-completed future. configureAccessChecker
 * adds that same folder to the pending access check.
 */
package ru.pelraro.logic.content.impl;

import java.util.List;

import ru.pelraro.data.cache.CacheIndexField;
import ru.pelraro.data.cache.IndexQuery;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture;
import ru.pelraro.mailbox.cmd.ObservableFuture;

class ThreadsLoader$1 extends BaseEntityManager.FromCacheLoader {
    @Override
    protected Object doLoad() throws AccessibilityException {
        return fetchCachedThreads();
    }

    @Override
    protected PendingAccessChecker configureAccessChecker(PendingAccessChecker accessChecker) {
        // entityId must be a Long folder id; any other type fails with ClassCastException here and
        // in the query below.
        return accessChecker.includeFolders(((Long) entityId).longValue());
    }

    protected ObservableFuture<List<MailThreadRepresentation>> fetchCachedThreads() {
        String accountName = getMailboxContext().getProfile().getLogin();
        List<MailThreadRepresentation> list = dataManager.getMailCache().getThreadRepresentationCache().select(new IndexQuery.Builder(CacheIndexField.FOLDER, (Long) entityId)
                .equal(CacheIndexField.ACCOUNT, accountName)
                .setLimit(limit)
                .build());
        return new AlreadyDoneObservableFuture<>(list);
    }
}
