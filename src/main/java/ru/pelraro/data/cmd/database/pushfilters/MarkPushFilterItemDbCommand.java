/*
 * Applies a click on a single push filter item: it finds the stored item row, writes the requested
 * state and logs an ITEM_CLICK action. If the item is on, is being switched off and its group is
 * off, the group is first switched on and a GROUP_CLICK is logged. execute returns the summed row
 * counts, 0 when the item is not found.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterAction;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

public class MarkPushFilterItemDbCommand extends MarkPushFilterDbCommand<PushFilterEntity> {
    public MarkPushFilterItemDbCommand(Context context, Param params) {
        super(context, params, PushFilterEntity.class);
    }

    /**
     * Matches on item id and filter type, and FOLDER items must also match the account; returns
     * the first match or null.
     */
    private PushFilterEntity findItemEntity(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        PushFilterItem pushFilterItem = (PushFilterItem) getParams().getFilter();
        Where<PushFilterEntity, Integer> where = dao.queryBuilder().where();
        where.eq("id", pushFilterItem.getItemId()).and().eq("item_type", pushFilterItem.getFilterType()).queryForFirst();
        if (pushFilterItem.getFilterType().equals(PushFilter.Type.FOLDER)) {
            where.and().eq("account", pushFilterItem.getAccount());
        }
        return where.queryForFirst();
    }

    /**
     * Runs before the item update and reads the loaded item's state, so it sees the value being
     * replaced. Example: item on, request off and group off give 1 group update plus 1 action, so
     * 2; every other case gives 0.
     */
    private int applyGroupState(PushFilter pushFilter) throws SQLException {
        if (pushFilter.getState() && !getParams().getState()) {
            PushGroupFilterEntity findGroupEntity = findGroupEntity(pushFilter.getFilterType());
            if (!findGroupEntity.getState()) {
                return saveGroupEntity(findGroupEntity);
            }
        }
        return 0;
    }

    private PushGroupFilterEntity findGroupEntity(PushFilter.Type type) throws SQLException {
        return getDao(PushGroupFilterEntity.class).queryBuilder().where().eq("item_type", type).queryForFirst();
    }

    private int saveGroupEntity(PushGroupFilterEntity pushGroupFilterEntity) throws SQLException {
        return 0 + updateFilterState(getDao(PushGroupFilterEntity.class), pushGroupFilterEntity, true) + createAction(pushGroupFilterEntity, PushFilterAction.Type.GROUP_CLICK);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> execute(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        PushFilterEntity findItemEntity = findItemEntity(dao);
        int i = 0;
        if (findItemEntity != null) {
            // Example when the group also flips: 2 from applyGroupState, 1 item update and 1 item
            // action give 4.
            i = 0 + applyGroupState(findItemEntity) + updateFilterStateFromParams(dao, findItemEntity) + createAction(findItemEntity, PushFilterAction.Type.ITEM_CLICK);
        }
        return new AsyncDbHandler.CommonResponse<>(i);
    }
}
