/*
 * Builds an index query by visiting a mailbox search. The constructor starts the query with the
 * account condition, and each visit callback adds the condition for one criterion. getQueryBuilder
 * hands out the builder once the visit is done. Nothing is built or run here; the caller finishes
 * the query.
 */
package ru.pelraro.logic.cmd;

import ru.pelraro.data.cache.CacheIndexField;
import ru.pelraro.data.cache.IndexQuery;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * Turns a mailbox search into a query over the indexes of the mail cache, so a search can first be
 * answered from the messages already in memory. Every criterion of the search becomes one
 * condition on the matching index, and all of them must hold; the messages are those of the given
 * account.
 */
public class IndexMailboxSearchVisitor implements MailboxSearch.Visitor {

    private final IndexQuery.Builder queryBuilder;

    public IndexMailboxSearchVisitor(String login) {
        // The account condition is in place before any criterion, so even a search with no
        // criteria gives a query for that account only.
        queryBuilder = new IndexQuery.Builder().equal(CacheIndexField.ACCOUNT, login);
    }

    /**
     * The free text is looked for in the whole text of a message, which the body index holds.
     */
    @Override
    public void onSearchText(String text) {
        queryBuilder.equal(CacheIndexField.BODY, text);
    }

    @Override
    public void onSearchFrom(String from) {
        queryBuilder.equal(CacheIndexField.FROM, from);
    }

    @Override
    public void onSearchTo(String to) {
        queryBuilder.equal(CacheIndexField.TO, to);
    }

    @Override
    public void onSearchSubject(String subject) {
        queryBuilder.equal(CacheIndexField.SUBJECT, subject);
    }

    @Override
    public void onSearchFlagged() {
        // Flag criteria only ever require TRUE; no callback here asks for a false flag.
        queryBuilder.equal(CacheIndexField.IS_MARKED, Boolean.TRUE);
    }

    @Override
    public void onSearchUnread() {
        queryBuilder.equal(CacheIndexField.IS_NEW, Boolean.TRUE);
    }

    @Override
    public void onSearchWithAttachments() {
        queryBuilder.equal(CacheIndexField.HAS_ATTACH, Boolean.TRUE);
    }

    @Override
    public void onSearchFolder(MailBoxFolder folder) {
        // The folder is matched by its id, not by the folder object.
        queryBuilder.equal(CacheIndexField.FOLDER, folder.getId());
    }

    @Override
    public void onSearchTransactionCategory(MailItemTransactionCategory category) {
        queryBuilder.equal(CacheIndexField.TRANSACTION_CATEGORY, category);
    }

    @Override
    public void onSearchBetweenDates(MailboxSearch.SearchBeginDate beginDate, MailboxSearch.SearchEndDate endDate) {
        queryBuilder.between(CacheIndexField.DATE, beginDate.getDate(), endDate.getLastDateMillisecondTime());
    }

    /**
     * Nothing to finish, since each callback writes its condition into the builder as it runs.
     */
    @Override
    public void onVisitComplete() {
    }

    /**
     * The same builder is returned each time, so the caller can still add conditions.
     */
    public IndexQuery.Builder getQueryBuilder() {
        return queryBuilder;
    }
}
