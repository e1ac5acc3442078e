/*
 * Translates a MailboxSearch, visited through its Visitor callbacks, into an ORMLite WHERE over
 * MailMessage. Each callback appends one clause to the shared Where and increases clauseCount.
 * onVisitComplete then joins the clauses with a single AND, or, when none was added, with a raw
 * "0", so an empty search matches nothing. An SQLException raised while appending is stored
 * instead of thrown, and it surfaces from getWhere or getQueryBuilder. Those getters therefore
 * give a complete query only after onVisitComplete has run.
 */
package ru.pelraro.logic.cmd;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.regex.Pattern;

import ru.pelraro.data.cmd.database.SearchLocalCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemTransactionCategory;

public class SqlSearchQueryBuilder implements MailboxSearch.Visitor {

    /**
     * Each single whitespace character splits the text, so two whitespace characters in a row left
     * after normalizeQuery yield an empty word.
     */
    private static Pattern WHITESPACE_PATTERN = Pattern.compile("[\\s]");
    private final QueryBuilder<MailMessage, Integer> queryBuilder;
    private final Where<MailMessage, Integer> where;
    /**
     * Holds the SQLException from a failed append; a later failure overwrites an earlier one.
     */
    private SQLException error;
    /**
     * Counts only appends that completed, and each of them leaves exactly one combined clause on
     * the Where, which is why and(clauseCount) joins them all.
     */
    private int clauseCount;

    public SqlSearchQueryBuilder(Dao<MailMessage, Integer> dao) {
        this.queryBuilder = dao.queryBuilder();
        this.where = queryBuilder.where();
    }

    @Override
    public void onSearchText(String text) {
        appendClause(new StringAnywhereClause(text));
    }

    @Override
    public void onSearchFrom(String from) {
        appendClause(new StringLikeClause("from_full_index", from));
    }

    @Override
    public void onSearchTo(String to) {
        appendClause(new StringLikeClause("to_full_index", to));
    }

    @Override
    public void onSearchSubject(String subject) {
        appendClause(new StringLikeClause("theme_index", subject));
    }

    @Override
    public void onSearchFlagged() {
        appendClause(new EqualsClause("is_flagged", true));
    }

    @Override
    public void onSearchUnread() {
        appendClause(new EqualsClause("is_new", true));
    }

    @Override
    public void onSearchWithAttachments() {
        appendClause(new EqualsClause("has_attach", true));
    }

    @Override
    public void onSearchFolder(MailBoxFolder folder) {
        appendClause(new EqualsClause("mFolder", folder.getId()));
    }

    @Override
    public void onSearchBetweenDates(MailboxSearch.SearchBeginDate beginDate, MailboxSearch.SearchEndDate endDate) {
        appendClause(new BetweenDatesClause(beginDate, endDate));
    }

    @Override
    public void onSearchTransactionCategory(MailItemTransactionCategory category) {
        appendClause(new EqualsClause("transaction_category", category));
    }

    @Override
    public void onVisitComplete() {
        // and(n) joins the last n clauses on ORMLite's clause stack, and SQLite treats the raw 0
        // as false.
        if (clauseCount > 0) {
            where.and(clauseCount);
        } else {
            where.raw("0");
        }
    }

    private void appendClause(ClauseAppender clause) {
        try {
            clause.append();
            clauseCount++;
        } catch (SQLException e) {
            this.error = e;
        }
    }

    private Where<MailMessage, Integer> appendLikeWords(Where<MailMessage, Integer> where, String columnName, String value) throws SQLException {
        // Each word becomes four LIKE tests joined by OR: the word surrounded by spaces, at the
        // end, at the start, or the whole value. This matches whole space-separated words only.
        // The words are then joined by AND. For example, "foo bar" gives (foo in any of the four
        // forms) AND (bar in any of the four forms), which is one clause.
        String item = SearchLocalCommand.normalizeQuery(value);
        String[] items = WHITESPACE_PATTERN.split(item);
        for (int i = 0; i < items.length; i++) {
            final Where<MailMessage, Integer> clause = where.like(columnName, "% " + items[i] + " %");

            clause.or().like(columnName, "% " + items[i]);
            clause.or().like(columnName, items[i] + " %");
            clause.or().like(columnName, items[i]);
        }
        where.and(items.length);
        return where;
    }

    public Where<MailMessage, Integer> getWhere() throws SQLException {
        // Rethrows a stored append failure so the caller never gets a partly built query without
        // knowing it.
        throwIfError();
        return where;
    }

    public QueryBuilder<MailMessage, Integer> getQueryBuilder() throws SQLException {
        throwIfError();
        return queryBuilder;
    }

    private void throwIfError() throws SQLException {
        if (error != null) {
            throw error;
        }
    }

    private interface ClauseAppender {
        void append() throws SQLException;
    }

    private class StringLikeClause implements ClauseAppender {

        private final String column;
        private final String value;

        private StringLikeClause(String column, String value) {
            this.column = column;
            this.value = value;
        }

        @Override
        public void append() throws SQLException {
            // The value is normalized and split into words inside appendLikeWords, not here.
            appendLikeWords(where, column, value);
        }
    }

    private class EqualsClause implements ClauseAppender {

        private final String column;
        private final Object value;

        private EqualsClause(String column, Object value) {
            this.column = column;
            this.value = value;
        }

        @Override
        public void append() throws SQLException {
            where.eq(column, value);
        }
    }

    private class StringAnywhereClause implements ClauseAppender {

        private final String text;

        public StringAnywhereClause(String text) {
            this.text = text;
        }

        /**
         * Each of the four appendLikeWords calls leaves one clause, and or(4) joins them. The text
         * therefore matches when all its words appear in at least one of the four columns, with
         * every word found in that same column.
         */
        @Override
        public void append() throws SQLException {
            appendLikeWords(where, "from_full_index", text);
            appendLikeWords(where, "to_full_index", text);
            appendLikeWords(where, "theme_index", text);
            appendLikeWords(where, "snippet_index", text);
            where.or(4);
        }
    }

    private class BetweenDatesClause implements ClauseAppender {

        private final MailboxSearch.SearchBeginDate beginDate;
        private final MailboxSearch.SearchEndDate endDate;

        public BetweenDatesClause(MailboxSearch.SearchBeginDate beginDate, MailboxSearch.SearchEndDate endDate) {
            this.beginDate = beginDate;
            this.endDate = endDate;
        }

        /**
         * SQL BETWEEN includes both bounds. The upper bound comes from getLastDateMillisecondTime
         * on the end date.
         */
        @Override
        public void append() throws SQLException {
            where.between("date", beginDate.getDate(), endDate.getLastDateMillisecondTime());
        }
    }
}
