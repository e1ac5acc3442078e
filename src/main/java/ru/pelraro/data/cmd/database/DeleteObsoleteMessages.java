/*
 * Deletes stored messages of one account and container whose _id is below a given last item id.
 * The params also name the column that holds the container id. Matching rows are queried into
 * memory and then deleted through the DAO, and the response carries the delete count.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Log;

public class DeleteObsoleteMessages extends DatabaseCommandBase<DeleteObsoleteMessages.Params<?>, MailMessage, Integer> {

    private static final Log log = Log.getLog(DeleteObsoleteMessages.class);

    /**
     * Extends the loading params with the name of the container column and the last kept item id.
     * Equals and hashCode take both into account together with the parent's fields.
     */
    public static class Params<ID> extends LoadMailsParams<ID> {

        private final String mContainerField;
        private final String mLastItemId;

        public Params(LoadMailsParams<ID> params, String lastItemId, String containerField) {
            super(params);
            mLastItemId = lastItemId;
            mContainerField = containerField;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mContainerField != null ? !mContainerField.equals(params.mContainerField) : params.mContainerField != null)
                return false;
            if (mLastItemId != null ? !mLastItemId.equals(params.mLastItemId) : params.mLastItemId != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mContainerField != null ? mContainerField.hashCode() : 0);
            result = 31 * result + (mLastItemId != null ? mLastItemId.hashCode() : 0);
            return result;
        }
    }

    public DeleteObsoleteMessages(Context applicationContext, Params<?> params) {
        super(applicationContext, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getCommandExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilder<MailMessage, Integer> query = dao.queryBuilder();
        log.d("delete getContainerId: " + ((Params) getParams()).getContainerId() + " lastItemId: " + ((Params) getParams()).mLastItemId);
        // For example, with container field folder, container id 5 and last item id 100, rows with
        // folder = 5, _id below 100 and the params' account are selected. The row with id 100
        // itself stays, since lt is strict.
        Where<MailMessage, Integer> where = query.where()
                .eq(((Params) getParams()).mContainerField, ((Params) getParams()).getContainerId())
                .and().lt("_id", ((Params) getParams()).mLastItemId)
                .and().eq("account", ((Params) getParams()).getAccount());
        // where.query() loads the matching rows and dao.delete removes that collection, so the
        // count is the number of rows actually deleted.
        int deleteCount = dao.delete(where.query());
        log.d("deleted count: " + deleteCount);
        return new AsyncDbHandler.CommonResponse<>(deleteCount);
    }
}
