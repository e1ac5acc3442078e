/*
 * Base database command that selects mail headers for one account, limited to its most recent
 * stored rows. execute builds a subquery of the newest ids, lets the subclass add its own filter
 * through applyFilter, and keeps only mails that match both. Params carries the account and the
 * row limit and compares by value.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SelectMailHeadersCmd")
public abstract class SelectMailHeadersCmd extends DatabaseCommandBase<SelectMailHeadersCmd.Params, MailMessage, Integer> {

    private static final Log log = Log.getLog(SelectMailHeadersCmd.class);

    public SelectMailHeadersCmd(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
        List<MailMessage> result = new LinkedList<>();
        try {
            // Two builders are needed: one for the returned mails and one for the id subquery used
            // in its IN clause.
            QueryBuilder<MailMessage, Integer> mailsBuilder = dao.queryBuilder();
            QueryBuilder<MailMessage, Integer> idsBuilder = dao.queryBuilder();
            // The subquery takes ids of the account's newest rows by descending _id, capped at the
            // limit. With a limit of 10, only mails among the 10 highest _id rows can be returned.
            idsBuilder.selectColumns("id")
                    .limit(getParams().getLimit())
                    .orderBy("_id", false)
                    .where()
                    .eq("account", getParams().getAccount());
            Where<MailMessage, Integer> where = mailsBuilder.where();
            // Subclass conditions come before the id restriction.
            applyFilter(where);
            where.and().in("id", idsBuilder);
            result.addAll(mailsBuilder.query());
        } catch (SQLException | IllegalStateException e) {
            log.d(e.toString());
        }
        // Wrapped as unmodifiable, so callers cannot alter the returned list.
        return new AsyncDbHandler.CommonResponse<>(Collections.unmodifiableList(result));
    }

    /**
     * Must add at least one condition to the given where, because execute joins its own id
     * condition to it with and().
     */
    protected abstract void applyFilter(Where<MailMessage, Integer> where) throws SQLException;

    public static class Result {

    }

    public static class Params {

        /**
         * Account matched in the id subquery.
         */
        private final String account;
        /**
         * Maximum number of newest rows considered.
         */
        private final Long limit;

        public Params(String account, Long limit) {
            this.account = account;
            this.limit = limit;
        }

        public String getAccount() {
            return account;
        }

        public Long getLimit() {
            return limit;
        }

        /**
         * Compares account and limit null-safely; two params with both fields null are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof Params))
                return false;
            final Params params = (Params) o;
            if (account != null ? !account.equals(params.account) : params.account != null)
                return false;
            return !(limit != null ? !limit.equals(params.limit) : params.limit != null);
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals, using 0 for null, so equal params get equal
            // hashes.
            int result = account != null ? account.hashCode() : 0;
            result = 31 * result + (limit != null ? limit.hashCode() : 0);
            return result;
        }
    }
}
