/*
 * Deletes the pending operations whose account and folder id both match the params, and returns
 * the number of deleted rows. Params equality and hashing cover both fields.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.PendingOperation;

public class ClearPendingOperationDbCmd extends DatabaseCommandBase<ClearPendingOperationDbCmd.Params, PendingOperation, Integer> {

    public ClearPendingOperationDbCmd(Context context, Params params) {
        super(context, PendingOperation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PendingOperation, Integer> execute(Dao<PendingOperation, Integer> dao) throws SQLException {
        DeleteBuilder<PendingOperation, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where()
                .eq("account", getParams().getAccount())
                .and()
                .eq("folder_id", getParams().getFolderId());
        return new AsyncDbHandler.CommonResponse<>(deleteBuilder.delete());
    }

    public static class Params {
        private final String account;
        private final long folderId;

        /**
         * The argument names differ from the field names, but each argument goes to the field of
         * the same meaning.
         */
        public Params(String mAccount, long mFolderId) {
            this.account = mAccount;
            this.folderId = mFolderId;
        }

        public String getAccount() {
            return account;
        }

        public long getFolderId() {
            return folderId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // The instanceof check accepts subclasses of Params as possible equals.
            if (!(obj instanceof Params)) return false;
            Params params = (Params) obj;

            // Folder ids must match, and the accounts must be equal or both null.
            return folderId == params.folderId && (account != null ? account.equals(params.account) : params.account == null);
        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            // Folds the two halves of the long together. For example, folderId 2^32 + 5 XOR 1
            // gives 2^32 + 4, which casts to the int 4.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            return result;
        }
    }
}
