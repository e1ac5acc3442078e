/*
 * Replaces stored push filter items with a new list while keeping earlier choices. execute first
 * runs the inherited rollback, which restores states and clears the action log. It then makes sure
 * a group row exists for each filter type and caches group states. Finally it rewrites the item
 * rows of each type present in the list, while types absent from the list keep their rows. The
 * returned count adds the rollback count to the rows created and deleted.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

public class SaveNewPushFilterItemsDbCommand extends RollbackPushFiltersDbCommand<List<PushFilterEntity>> {
    /**
     * Group state per filter type, filled by ensureGroupEntities and read by resolveState, so it
     * must be filled before replaceTypeItems runs.
     */
    private final Map<PushFilter.Type, Boolean> filterStates;

    public SaveNewPushFilterItemsDbCommand(Context context, List<PushFilterEntity> list) {
        super(context, list);
        this.filterStates = new HashMap();
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterActionEntity, Integer> execute(Dao<PushFilterActionEntity, Integer> dao) throws SQLException {
        int count = super.execute(dao).getCount() + ensureGroupEntities();
        for (Map.Entry<PushFilter.Type, List<PushFilterEntity>> entry : new GrouperByFilterType((List) getParams()).group().entrySet()) {
            count += replaceTypeItems(entry.getKey(), entry.getValue());
        }
        return new AsyncDbHandler.CommonResponse<>(count);
    }

    private int ensureGroupEntities() throws SQLException {
        int i = 0;
        Dao dao = getDao(PushGroupFilterEntity.class);
        List<PushGroupFilterEntity> queryForAll = dao.queryForAll();
        // On an empty group table, one row per PushFilter.Type is created with state false and
        // cached as false, and only these creations are counted.
        if (CollectionUtils.isEmpty(queryForAll)) {
            for (PushFilter.Type type : PushFilter.Type.values()) {
                i += dao.create(new PushGroupFilterEntity(type, false));
                this.filterStates.put(type, false);
            }
            return i;
        }
        for (PushFilter pushFilter : queryForAll) {
            this.filterStates.put(pushFilter.getFilterType(), Boolean.valueOf(pushFilter.getState()));
        }
        return 0;
    }

    private int replaceTypeItems(PushFilter.Type filterType, List<PushFilterEntity> newItems) throws SQLException {
        Dao dao = getDao(PushFilterEntity.class);
        // Old rows are read before the delete so their states can be carried over to matching new
        // items.
        List<PushFilterEntity> query = dao.queryBuilder().where().eq("item_type", filterType).query();
        DeleteBuilder<PushFilterEntity, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq("item_type", filterType);
        int delete = 0 + deleteBuilder.delete();
        for (PushFilterEntity pushFilterEntity : newItems) {
            // A new entity built from the passed one, so setState acts on it and not on the
            // caller's list element.
            PushFilterEntity pushFilterEntity2 = new PushFilterEntity(pushFilterEntity);
            PushFilterEntity pushFilterEntity3 = IterableUtils.find(query, new FindPredicate(pushFilterEntity2));
            if (pushFilterEntity3 == null) {
                pushFilterEntity2.setState(resolveState(pushFilterEntity2));
            } else {
                pushFilterEntity2.setState(pushFilterEntity3.getState());
            }
            delete += dao.create(pushFilterEntity2);
        }
        return delete;
    }

    private boolean resolveState(PushFilterEntity pushFilterEntity) {
        PushFilter.Type filterType = pushFilterEntity.getFilterType();
        // A FOLDER item with no stored match starts on only when its id is 0 while the FOLDER
        // group is on, so id 0 gives true and id 7 gives false. Every other new item starts on.
        if (filterType.equals(PushFilter.Type.FOLDER) && this.filterStates.get(filterType).booleanValue()) {
            return pushFilterEntity.getItemId().equals(Long.valueOf(0));
        }
        return true;
    }

    private static class FindPredicate implements Predicate {
        private final PushFilterEntity target;

        public FindPredicate(PushFilterEntity pushFilterEntity) {
            this.target = pushFilterEntity;
        }

        @Override
        public boolean evaluate(Object obj) {
            return matches((PushFilterEntity) obj);
        }

        /**
         * Needs equal item ids and accounts that are equal or both null; type is not compared
         * because the candidate list already holds a single type.
         */
        public boolean matches(PushFilterEntity pushFilterEntity) {
            String account = this.target.getAccount();
            if (!pushFilterEntity.getItemId().equals(this.target.getItemId())) {
                return false;
            }
            if (account != null) {
                return account.equals(pushFilterEntity.getAccount());
            }
            return pushFilterEntity.getAccount() == null;
        }
    }
}
