/*
 * Deletes pending push filter actions that belong to the folder filters of a set of accounts. For
 * each account, deleteForAccount loads that account's folder-type filter entities and maps them to
 * ids with FilterAccessor.CONVERTER_FILTERS_TO_ID. It then deletes the actions whose item_id is
 * among those ids, optionally only up to a max _id. execute sums the per-account counts into the
 * response, and Params choose between the bounded and unbounded modes.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NonNls;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

public class CommitPushFiltersForProfilesDbCommand extends DatabaseCommandBase<CommitPushFiltersForProfilesDbCommand.Params, PushFilterActionEntity, Integer> {
    public CommitPushFiltersForProfilesDbCommand(Context context, Params params) {
        super(context, PushFilterActionEntity.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterActionEntity, Integer> execute(Dao<PushFilterActionEntity, Integer> dao) throws SQLException {
        int res = 0;
        // Accounts are handled one at a time, each with its own filter query and delete. An empty
        // collection gives zero.
        for (String account : getParams().accounts) {
            res += deleteForAccount(account, dao);
        }
        return new AsyncDbHandler.CommonResponse<>(res);
    }

    private int deleteForAccount(String account, Dao<PushFilterActionEntity, Integer> dao) throws SQLException {
        final Dao<PushFilterEntity, Integer> filterDao = getDao(PushFilterEntity.class);
        // Only FOLDER filters are read, so actions for items of other types are never matched by
        // this delete.
        final List<PushFilterEntity> filterEntities = filterDao.queryBuilder().where().eq("account", account).and().eq("item_type", PushFilter.Type.FOLDER).query();
        Collection<?> ids = CollectionUtils.collect(filterEntities, FilterAccessor.CONVERTER_FILTERS_TO_ID);

        final DeleteBuilder<PushFilterActionEntity, Integer> deleteBuilder = dao.deleteBuilder();
        final Where<PushFilterActionEntity, Integer> where = deleteBuilder.where();
        where.in("item_id", ids);
        // With ignoreId set, the delete covers every action of those items regardless of _id.
        // Otherwise only rows with _id <= maxId go, and actions with a larger _id survive.
        if (!getParams().ignoreId) {
            where.and().le("_id", getParams().maxId);
        }
        return deleteBuilder.delete();
    }

    public static class Params {
        private final Long maxId;
        private final Collection<String> accounts;
        private final boolean ignoreId;

        /**
         * Unbounded mode: maxId is -1 and plays no part in the delete, because ignoreId is true.
         */
        public Params(@NonNls Collection<String> accounts) {
            this(-1L, accounts, true);
        }

        /**
         * Bounded mode: deletes are limited to _id <= maxId.
         */
        public Params(@NonNls Long maxId, @NonNls Collection<String> accounts) {
            this(maxId, accounts, false);
        }

        public Params(@NonNls Long maxId, @NonNls Collection<String> accounts, boolean ignoreId) {
            this.maxId = maxId;
            this.accounts = accounts;
            this.ignoreId = ignoreId;
        }

        /**
         * Requires the exact same class rather than instanceof, and dereferences maxId and
         * accounts directly, so both must be non-null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            //noinspection ConstantConditions
            Params params = (Params) o;
            return ignoreId == params.ignoreId && maxId.equals(params.maxId)
                    && accounts.equals(params.accounts);
        }

        @Override
        public int hashCode() {
            //noinspection ConstantConditions
            int result = maxId.hashCode();
            result = 31 * result + accounts.hashCode();
            result = 31 * result + (ignoreId ? 1 : 0);
            return result;
        }
    }
}
