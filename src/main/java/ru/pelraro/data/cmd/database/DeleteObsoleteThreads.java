/*
 * Cleans up threads of one account in one folder in two steps. First it deletes the folder's
 * thread representations whose last value is below the given last item id, limited to threads of
 * the account. Then it deletes the account's threads that match the raw condition taken from
 * MergeThreadsDelegate. The response carries only the thread delete count.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class DeleteObsoleteThreads extends DatabaseCommandBase<DeleteObsoleteThreads.Params, MailThread, Integer> {


    public static class Params extends LoadMailsParams<Long> {

        /**
         * Last kept item id, compared with the representations' last column.
         */
        private final String mLastItemId;

        public Params(LoadMailsParams<Long> params, String lastItemId) {
            super(params);
            mLastItemId = lastItemId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mLastItemId != null ? !mLastItemId.equals(params.mLastItemId) : params.mLastItemId != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mLastItemId != null ? mLastItemId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Field initializers run after the superclass constructor, so the context that getDao3 needs
     * is already set here.
     */
    protected final Dao<MailThreadRepresentation, Integer> representationDao = getDao3(MailThreadRepresentation.class);

    public DeleteObsoleteThreads(Context applicationContext, DeleteObsoleteThreads.Params params) {
        super(applicationContext, MailThread.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getCommandExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThread, Integer> execute(Dao<MailThread, Integer> dao) throws SQLException {
        QueryBuilder<MailThread, Integer> threadsQuery = dao.queryBuilder();
        // Only the id column is selected, which makes this query usable as the IN subquery below;
        // it is never run on its own.
        threadsQuery
                .selectColumns("id")
                .where()
                .eq("account", getParams().getAccount());

        DeleteBuilder<MailThreadRepresentation, Integer> representationsDelete = representationDao.deleteBuilder();
        // For example, with last item id 200, representations of this account's threads in the
        // folder with last below 200 are deleted, and those at 200 or above stay.
        representationsDelete
                .where()
                .in("mail_thread", threadsQuery)
                .and().eq("folder_id", getParams().getContainerId())
                .and().lt("last", getParams().mLastItemId);
        representationDao.delete(representationsDelete.prepare());

        // Runs after the representation delete, so the raw condition sees the table state that
        // delete leaves behind.
        DeleteBuilder<MailThread, Integer> deleteSoloThreads = dao.deleteBuilder();
        deleteSoloThreads
                .where()
                .eq("account", getParams().getAccount())
                .and()
                .raw(MergeThreadsDelegate.notLinkedCondition);
        final int deleteCount = dao.delete(deleteSoloThreads.prepare());

        return new AsyncDbHandler.CommonResponse<>(deleteCount);
    }
}
