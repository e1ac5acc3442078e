/*
 * Runs a MailboxSearch against the local message cache only and returns the hits as an already
 * completed future, without touching the server. doLoad delegates to loadFromCache. That method
 * turns the search into an index query through IndexMailboxSearchVisitor and adds folder values
 * from applyAccessRestrictions. It then caps the query at the loader's limit and selects from the
 * messages cache only when isComplexQuery accepts the built query.
 */
package ru.pelraro.logic.content.impl;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cache.CacheIndexField;
import ru.pelraro.data.cache.IndexField;
import ru.pelraro.data.cache.IndexQuery;
import ru.pelraro.data.cache.Query;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.IndexMailboxSearchVisitor;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FolderLogin;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture;
import ru.pelraro.mailbox.cmd.ObservableFuture;

class SearchLoader$1 extends BaseEntityManager.FromCacheLoader {

    @Override
    protected Object doLoad() throws AccessibilityException {
        return loadFromCache();
    }

    protected ObservableFuture<List<MailMessage>> loadFromCache() throws AccessibilityException {
        final String login = getMailboxContext().getProfile().getLogin();
        final IndexQuery.Builder queryBuilder = ((MailboxSearch) entityId).acceptVisitor(new IndexMailboxSearchVisitor(login)).getQueryBuilder();

        // Must run before build(), because the builder is changed in place. Any folder value added
        // here also makes the query count as complex below.
        applyAccessRestrictions(queryBuilder);
        final IndexQuery query = queryBuilder.setLimit(limit).build();
        // A query that isComplexQuery rejects yields an empty list instead of a cache select,
        // still wrapped in a completed future.
        final List<MailMessage> cached = isComplexQuery(query) ? dataManager.getMailCache().getMessagesCache().select(query) : Collections.<MailMessage>emptyList();
        return new AlreadyDoneObservableFuture<List<MailMessage>>(cached);
    }

    private void applyAccessRestrictions(final IndexQuery.Builder queryBuilder) throws AccessibilityException {
        List<MailBoxFolder> mailBoxFolders = getDataManager().getAllFolders(getAccessCallBackHolder());
        MailboxContext mailbox = getDataManager().getCurrentMailbox();
        for (MailBoxFolder folder : mailBoxFolders) {
            FolderLogin login = mailbox.getFolderLogin(folder.getId().longValue());
            // A folder is added only when it is access-restricted and the mailbox has either no
            // login for it or a login whose error text is non-empty. A restricted folder with an
            // error-free login adds nothing.
            if (folder.isAccessRestricted() && (login == null || !TextUtils.isEmpty(login.getError()))) {
                queryBuilder.addValue(CacheIndexField.FOLDER, folder.getId());
            }
        }
    }

    /**
     * Example: one selector and nothing else gives false, while one selector plus one folder value
     * gives true. Selectors and negated selectors count only from two upward; values and excluded
     * values count from one.
     */
    private boolean isComplexQuery(final Query<IndexField<?, ?>> query) {
        return query.getSelectors().size() > 1 || query.getValues().size() > 0
                || query.getExcludedValues().size() > 0 || query.getNegatedSelectors().size() > 1;
    }
}
