/*
 * Counts the MailMessage rows stored for one folder of one account and returns that count in a
 * database response. Params carries the account name and folder id. execute filters the message
 * DAO on both columns joined by AND, then asks the database for a row count rather than loading
 * any rows. The command runs on the executor registered under "DATABASE". Params has value
 * equality, so two instances with the same account and folder are equal and hash alike.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class GetMessagesSizeInFolderDbCmd extends DatabaseCommandBase<GetMessagesSizeInFolderDbCmd.Params, MailMessage, Integer> {

    public GetMessagesSizeInFolderDbCmd(Context context, GetMessagesSizeInFolderDbCmd.Params contentParams) {
        super(context, MailMessage.class, contentParams);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> messageDao) throws SQLException {
        QueryBuilder<MailMessage, Integer> queryBuilder = messageDao.queryBuilder();
        queryBuilder.where().eq("mFolder", getParams().getFolderId())
                .and().eq("account", getParams().getAccountName());
        // countOf returns a long; it is narrowed with intValue because the response is built from
        // an int count.
        return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(Long.valueOf(queryBuilder.countOf()).intValue());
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
            // Folds the 64-bit folder id into 32 bits by XORing its high and low halves; e.g.
            // folder id 5 with a null account name gives 31 * 0 + 5 = 5.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            return result;
        }
    }
}
