/*
 * Loads up to limit messages of one thread in an account. Rows are ordered by is_new, then by _id,
 * both descending. addThreadCondition is protected, so a subclass can replace the filter while
 * keeping the ordering and the limit. Params equality covers the account, the thread and the
 * limit.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;

public class SelectMessagesInThreadDbCmd extends BaseThreadsAndMailsDbCmd<SelectMessagesInThreadDbCmd.Params, MailMessage,
        String> {

    public static class Params {
        private final String accountName;
        private final String threadId;
        private final int limit;

        public Params(String accountName, String threadId, int limit) {
            this.accountName = accountName;
            this.threadId = threadId;
            this.limit = limit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            // The account name and thread id must be non-null here and in hashCode.
            if (limit != params.limit) return false;
            if (!accountName.equals(params.accountName)) return false;
            return threadId.equals(params.threadId);

        }

        public String getAccountName() {
            return accountName;
        }

        @Override
        public int hashCode() {
            int result = accountName.hashCode();
            result = 31 * result + threadId.hashCode();
            result = 31 * result + limit;
            return result;
        }
    }

    public SelectMessagesInThreadDbCmd(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> execute(Dao<MailMessage, String> dbHandler) throws SQLException {
        // Both orderings are descending, with _id breaking ties within the same is_new value. A
        // limit of 20 returns at most 20 rows.
        QueryBuilder<MailMessage, String> queryBuilder = dbHandler.queryBuilder().orderBy("is_new", false).orderBy("_id", false)
                .limit((long) getParams().limit);
        // The where clause joins the builder that already carries the ordering and limit, so
        // query() applies all of them.
        addThreadCondition(queryBuilder.where());
        List<MailMessage> items = queryBuilder.query();
        return new AsyncDbHandler.CommonResponse<MailMessage, String>(items);
    }

    protected void addThreadCondition(Where<MailMessage, String> where) throws SQLException {
        where.eq("account", getParams().accountName).and().eq("mail_thread_id", getParams().threadId);
    }
}
