/*
 * Applies a click on a group push filter: it stores the new group state, records actions, and then
 * updates the item filters of that group's type. execute looks up the group filter for the type
 * given in the params; if none exists, nothing changes and the result is zero. Otherwise the group
 * state and a GROUP_CLICK action are written first. Each item's current state is then saved as an
 * ITEM_CLICK action before the item states are overwritten, and the result sums every created and
 * updated row count.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterAction;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

public class MarkGroupPushFilterDbCommand extends MarkPushFilterDbCommand<PushGroupFilterEntity> {
    public MarkGroupPushFilterDbCommand(Context context, MarkPushFilterDbCommand.Param params) {
        super(context, params, PushGroupFilterEntity.class);
    }

    /**
     * Records every folder item, then sets only the folder with id 0 to true and all other folders
     * to false. With folders 0, 4 and 7, the result counts three created actions, one row from the
     * first update and two rows from the second.
     */
    private int markAllFolders() throws SQLException {
        final Dao<PushFilterEntity, Integer> dao = getDao(PushFilterEntity.class);
        final List<PushFilterEntity> itemList = dao.queryBuilder().where().eq("item_type", PushFilter.Type.FOLDER).query();
        final Dao<PushFilterActionEntity, Integer> actionDao = getDao(PushFilterActionEntity.class);
        int res = 0;

        // saving them all to the action table
        for (PushFilterEntity entity : itemList) {
            // Each action stores the item's state before the updates below change it, which is why
            // the actions are created first.
            res += (actionDao.create(new PushFilterActionEntity(entity.getItemId(), PushFilterAction.Type.ITEM_CLICK, entity.getState())));
        }

        // marking the folder with id 0 as true and all others as false
        UpdateBuilder<PushFilterEntity, Integer> top = dao.updateBuilder();
        top.where().eq("item_type", PushFilter.Type.FOLDER).and().eq("id", 0L);
        top.updateColumnValue("state", true);
        res += top.update();

        UpdateBuilder<PushFilterEntity, Integer> others = dao.updateBuilder();
        others.where().eq("item_type", PushFilter.Type.FOLDER).and().ne("id", 0L);
        others.updateColumnValue("state", false);
        res += others.update();

        return res;
    }

    /**
     * Records the current state of every item of the type as an action, then sets state true on
     * all of them in a single update. Returns the action count plus the updated row count.
     */
    private int markItemsOfType(PushFilter.Type filterType) throws SQLException {
        // getting the list of the filters to treat
        final Dao<PushFilterEntity, Integer> dao = getDao(PushFilterEntity.class);
        final List<PushFilterEntity> itemList = dao.queryBuilder().where().eq("item_type", filterType).query();
        final Dao<PushFilterActionEntity, Integer> actionDao = getDao(PushFilterActionEntity.class);
        int res = 0;

        // saving them all to the action table
        for (PushFilterEntity entity : itemList) {
            res += (actionDao.create(new PushFilterActionEntity(entity.getItemId(), PushFilterAction.Type.ITEM_CLICK, entity.getState())));
        }

        UpdateBuilder<PushFilterEntity, Integer> updater = dao.updateBuilder();
        updater.where().eq("item_type", filterType);
        updater.updateColumnValue("state", true);
        res += updater.update();

        return res;
    }

    /**
     * Returns the first stored group filter whose item_type equals the type of the filter in the
     * params, or null when there is none.
     */
    private PushGroupFilterEntity queryGroupFilter(Dao<PushGroupFilterEntity, Integer> dao) throws SQLException {
        final QueryBuilder<PushGroupFilterEntity, Integer> idQueryBuilder = dao.queryBuilder();
        Param params = getParams();
        idQueryBuilder.where().eq("item_type", params.getFilter().getFilterType());
        return idQueryBuilder.queryForFirst();
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushGroupFilterEntity, Integer> execute(Dao<PushGroupFilterEntity, Integer> dao) throws SQLException {
        int res = 0;
        PushGroupFilterEntity filter = queryGroupFilter(dao);

        if (filter != null) {
            // the group filter is found
            res += (updateFilterStateFromParams(dao, filter));

            // since we have changed the state of the group filter, we should mark it after
            res += (createAction(filter, PushFilterAction.Type.GROUP_CLICK));

            PushFilter.Type type = filter.getFilterType();
            // Only state true combined with FOLDER type takes the top-folder path. Every other
            // case, including FOLDER with state false, goes to markItemsOfType.
            if (getParams().getState() && type.equals(PushFilter.Type.FOLDER)) {
                // this is a new values of the folder group filter, set the folder filter items accordingly
                res += markAllFolders();
            } else {
                // mark as true all items of the given type
                res += markItemsOfType(type);
            }
        }
        // The result is zero when no group filter matched.
        return new AsyncDbHandler.CommonResponse<PushGroupFilterEntity, Integer>(res);
    }

}
