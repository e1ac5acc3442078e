/*
 * Resets the new-emails counter of the meta threads in one folder of one account, then runs
 * MetaThreadUpdater for that folder. execute first selects a matching thread; only if one exists
 * does it run the update and the updater, so an unmatched folder yields zero and writes nothing.
 * The select and the update share applyFilter, which keeps them on the same account and folder
 * rows. The inner DaoProvider gives the updater this command's DAO lookup.
 */
package ru.pelraro.data.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.MetaThreadUpdater;
import ru.pelraro.data.entities.MetaThread;

public class UpdateMetaThreadsDbCmd extends DatabaseCommandBase<UpdateMetaThreadsDbCmd.Params, MetaThread, Integer> {
    public UpdateMetaThreadsDbCmd(Context context, Params params) {
        super(context, MetaThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> execute(Dao<MetaThread, Integer> dao) throws SQLException {
        MetaThread thread = queryFirstThread(dao);
        int updateResult = 0;
        // The updater needs a folder id, which is taken from the first matching thread. Without a
        // match there is nothing to reset.
        if (thread != null) {
            UpdateBuilder<MetaThread, Integer> updateQuery = dao.updateBuilder();
            applyFilter(updateQuery);
            updateQuery.updateColumnValue("new_emails_count", 0);
            // This is the number of rows whose new_emails_count was set to zero, and it becomes
            // the command's result.
            updateResult = updateQuery.update();

            // Runs only after the reset has been written, with the account from the params and the
            // folder id of the found thread.
            new MetaThreadUpdater(new DaoProvider(), getParams().getAccount(), thread.getFolderId(), getContext()).update();
        }

        return new AsyncDbHandler.CommonResponse<>(updateResult);
    }

    @Nullable
    private MetaThread queryFirstThread(Dao<MetaThread, Integer> dao) throws SQLException {
        QueryBuilder<MetaThread, Integer> select = dao.queryBuilder();
        applyFilter(select);
        return select.queryForFirst();
    }

    /**
     * Adds account and folder_id equality to either a query builder or an update builder, since
     * both extend StatementBuilder.
     */
    private void applyFilter(StatementBuilder<MetaThread, Integer> query) throws SQLException {
        Where<MetaThread, Integer> where = query.where();
        where.eq("account", getParams().getAccount()).and().eq("folder_id", getParams().getFolderId());
    }

    /**
     * Equality and hash cover both account and folderId, each compared in a null-tolerant way. The
     * hash combines them with the multiplier 31.
     */
    public static class Params {
        private final String account;
        private final Long folderId;

        public Params(String account, Long folderId) {
            this.account = account;
            this.folderId = folderId;
        }

        public String getAccount() {
            return account;
        }

        public Long getFolderId() {
            return folderId;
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

            return (account != null ? account.equals(params.account) : params.account == null) &&
                    (folderId != null ? folderId.equals(params.folderId) : params.folderId == null);
        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            result = 31 * result + (folderId != null ? folderId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Bridges MetaThreadUpdater to this command's getDao. As an inner class, it calls the
     * enclosing command instance.
     */
    private class DaoProvider implements MetaThreadUpdater.DaoProvider {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> dao) {
            return UpdateMetaThreadsDbCmd.this.getDao(dao);
        }

        @Override
        public <V> void recordChange(String column, Class<V> clazz, QueryBuilder<V, ?> queryBuilder) throws SQLException {

        }
    }
}
