/*
 * Loads the meta threads of one account that have a nonzero message count, ordered by their newest
 * message id. execute delegates to queryThreads, which builds an ORMLite query with a raw ORDER BY
 * clause and an account-plus-count filter. The resulting list is wrapped in a CommonResponse.
 */
package ru.pelraro.data.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.MetaThread;

public class LoadMetaThreadsDbCmd extends DatabaseCommandBase<LoadMetaThreadsDbCmd.Params, MetaThread, Integer> {
    public LoadMetaThreadsDbCmd(Context context, Params params) {
        super(context, MetaThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> execute(Dao<MetaThread, Integer> dao) throws SQLException {
        List<MetaThread> result = queryThreads(dao);
        return new AsyncDbHandler.CommonResponse<>(result);
    }

    private List<MetaThread> queryThreads(Dao<MetaThread, Integer> dao) throws SQLException {
        QueryBuilder<MetaThread, Integer> threadsQuery = dao.queryBuilder();
        // Sorts by the larger of the server and local last message id, descending. For server 10
        // and local 12, the row sorts as 12.
        threadsQuery.orderByRaw(selectDaoProvider());
        Where<MetaThread, Integer> filter = threadsQuery.where();
        // Threads whose messages_count is zero are left out even when the account matches.
        filter.eq("account", getParams().getAccount()).and().ne("messages_count", 0);
        return dao.query(threadsQuery.prepare());
    }

    /**
     * Returns the raw ORDER BY text. The positional %1$s and %2$s let each column name appear
     * twice in the CASE expression.
     */
    private String selectDaoProvider() {
        return String.format("CASE WHEN `%1$s` > `%2$s` THEN `%1$s` ELSE `%2$s` END DESC",
                "server_last_message_id",
                "local_last_message_id");
    }

    /**
     * Equality and hash go by account alone, treating two null accounts as equal.
     */
    public static class Params {
        private final String account;

        public Params(String accountName) {
            this.account = accountName;
        }

        public String getAccount() {
            return account;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }

            Params params = (Params) o;

            return account != null ? account.equals(params.account) : params.account == null;
        }

        @Override
        public int hashCode() {
            return account != null ? account.hashCode() : 0;
        }
    }
}
