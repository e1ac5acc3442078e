/*
 * Counts the thread representations in one folder that belong to threads of one account, and
 * returns the count in a database response. The account is stored on MailThread, not on the
 * representation. So execute builds a subquery over MailThread limited to the account and tests
 * each representation's mail_thread against it, letting the database do the match and the count in
 * one statement. Params has value equality on account name and folder id. The command runs on the
 * "DATABASE" executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class GetRepresentationsSizeInFolderDbCmd extends DatabaseCommandBase<GetRepresentationsSizeInFolderDbCmd.Params, MailThreadRepresentation, Integer> {

    public GetRepresentationsSizeInFolderDbCmd(Context context, GetRepresentationsSizeInFolderDbCmd.Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> execute(Dao<MailThreadRepresentation, Integer> representationDao) throws SQLException {
        // The subquery selects only the id column, so it can serve as the right-hand side of an IN
        // test.
        QueryBuilder<MailThread, Integer> threadQuery = this.<MailThread, Integer>getDao(MailThread.class).queryBuilder();
        threadQuery.selectColumns("id").where()
                .eq("account", getParams().getAccountName());
        QueryBuilder<MailThreadRepresentation, Integer> representationQuery = representationDao.queryBuilder();
        // Both conditions must hold, so a representation in the folder whose thread belongs to
        // another account is not counted.
        representationQuery.where().eq("folder_id", getParams().getFolderId())
                .and().in("mail_thread", threadQuery);
        // Rows are counted, not loaded; the long count is narrowed to int for the response.
        return new AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>(Long.valueOf(representationQuery.countOf()).intValue());
    }

    public static class Params {
        private final String accountName;
        private final long folderId;

        public Params(String accountName, long folderId) {
            this.accountName = accountName;
            this.folderId = folderId;
        }

        public String getAccountName() {
            return accountName;
        }

        public long getFolderId() {
            return folderId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Params)) {
                return false;
            }
            Params that = (Params) obj;
            // The folder ids must match, and a null account name equals only another null name.
            return folderId == that.folderId
                    && (accountName != null ? accountName.equals(that.accountName) : that.accountName == null);
        }

        @Override
        public int hashCode() {
            int result = accountName != null ? accountName.hashCode() : 0;
            // Uses the same scheme as Long.hashCode for the folder id, combined with the name's
            // hash by the factor 31; a null name contributes 0.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            return result;
        }
    }
}
