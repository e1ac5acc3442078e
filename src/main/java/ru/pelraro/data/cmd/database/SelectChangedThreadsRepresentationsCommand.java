/*
 * Selects thread representations of one account that have pending changes, skipping a fixed set of
 * folder ids. A representation is kept only when its mail_thread is one of the account's
 * MailThread ids. The EXISTS subquery must also find messages of that account in the
 * representation's folder that belong to the thread's server id. The subquery text is built once
 * with real table and column names; only the account id is inserted per call, with its quotes
 * doubled.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

public class SelectChangedThreadsRepresentationsCommand extends DatabaseCommandBase<SelectChangedThreadsRepresentationsCommand.Params, MailThreadRepresentation, Integer> {

    /**
     * Built once when the class loads; the {params_acc_id} placeholder is left in and is filled in
     * by execute.
     */
    private static final String existsSubquery = buildExistsSql();

    public SelectChangedThreadsRepresentationsCommand(Context context, Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> execute(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        // quotes are doubled so the account id stays inside the SQL string literal
        String escapedAccountId = getParams().accountId.replace("'", "''");
        // All conditions are joined with AND. A row must have nonzero changes, a folder_id outside
        // the listed values, a thread in the account and a matching EXISTS result.
        List<MailThreadRepresentation> changedMessages = dao.queryBuilder()
                .where().ne("changes", 0).and()
                .ne("folder_id", 500001L).and()
                .ne("folder_id", 500006L).and()
                .ne("folder_id", 950L).and()
                .ne("folder_id", 500002L).and()
                .ne("folder_id", 500009L).and()
                .ne("folder_id", -1L).and()
                .in("mail_thread", buildThreadIdsQuery()).and()
                .raw(existsSubquery.replace("{params_acc_id}", escapedAccountId))
                .query();
        return new AsyncDbHandler.CommonResponse<>(changedMessages, changedMessages.size(), null);
    }

    private QueryBuilder<MailThread, String> buildThreadIdsQuery() throws SQLException {
        // Only the id column is selected because this builder serves as the IN subquery for
        // mail_thread.
        QueryBuilder<MailThread, String> builder = this.<MailThread, String>getDao(MailThread.class).queryBuilder();
        builder.selectColumns("id").where()
                .eq("account", getParams().accountId);
        return builder;
    }

    /**
     * Example: a representation with folder_id 7 and mail_thread 42 matches when thread row 42
     * belongs to the account with _id t1, and the account has a message whose mail_thread_id is t1
     * and whose mFolder is 7.
     */
    private static String buildExistsSql() {
        return ("exists (" +
                "select *" +
                "     from (" +
                "      select {messages_thread_id}, {messages_folder_id}, count(*) as msg_count" +
                "       from {messages_table}" +
                "       where {messages_table}.{messages_acc_id} = '{params_acc_id}'" +
                "      group by {messages_thread_id}, {messages_folder_id}" +
                "    ) as s1" +
                "     where s1.msg_count > 0" +
                "     and s1.{messages_folder_id} = {reprs_table}.{reprs_folder_id}" +
                "     and exists (" +
                "      select {threads_bd_id}" +
                "       from {threads_table}" +
                "      where {threads_table}.{threads_bd_id} = {reprs_table}.{reprs_thread_id}" +
                "      and {threads_table}.{threads_server_id} = s1.{messages_thread_id}" +
                "      and {threads_table}.{threads_acc_id} = '{params_acc_id}'" +
                "    ))")
                .replace("{messages_table}", "mail_message")
                .replace("{messages_thread_id}", "mail_thread_id")
                .replace("{messages_folder_id}", "mFolder")
                .replace("{messages_acc_id}", "account")
                .replace("{threads_table}", "mail_thread")
                .replace("{threads_bd_id}", "id")
                .replace("{threads_server_id}", "_id")
                .replace("{threads_acc_id}", "account")
                .replace("{reprs_table}", "mail_thread_representation")
                .replace("{reprs_folder_id}", "folder_id")
                .replace("{reprs_thread_id}", "mail_thread");

    }

    public static class Params {

        /**
         * Must not be null: equals, hashCode and the quote escaping in execute call methods on it.
         */
        private final String accountId;

        public Params(String accountId) {
            this.accountId = accountId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            return accountId.equals(params.accountId);

        }

        @Override
        public int hashCode() {
            return accountId.hashCode();
        }
    }
}
