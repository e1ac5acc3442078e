/*
 * Undoes every logged push filter switch and then empties the action log. Each action writes its
 * stored previous state back, into the item table for ITEM_CLICK and into the group table for any
 * other type. The returned count adds the updated rows to the value returned by clearing the
 * table.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.logic.pushfilters.PushFilterAction;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;

public class RollbackPushFiltersDbCommand<T> extends DatabaseCommandBase<T, PushFilterActionEntity, Integer> {
    public RollbackPushFiltersDbCommand(Context context) {
        // execute never reads the params, so this constructor passes null.
        this(context, null);
    }

    public RollbackPushFiltersDbCommand(Context context, T params) {
        super(context, PushFilterActionEntity.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterActionEntity, Integer> execute(Dao<PushFilterActionEntity, Integer> dao) throws SQLException {
        QueryBuilder<PushFilterActionEntity, Integer> queryBuilder = dao.queryBuilder();
        int i = 0;
        // Newest first, so when one filter was switched several times its oldest action is applied
        // last and the filter ends with the state it had before the first switch.
        queryBuilder.orderBy("_id", false);
        for (PushFilterAction pushFilterAction : queryBuilder.query()) {
            if (pushFilterAction.getType().equals(PushFilterAction.Type.ITEM_CLICK)) {
                i += restoreState(pushFilterAction, getDao(PushFilterEntity.class), "state");
            } else {
                i += restoreState(pushFilterAction, getDao(PushGroupFilterEntity.class), "state");
            }
        }
        return new AsyncDbHandler.CommonResponse<>(i + TableUtils.clearTable(dao.getConnectionSource(), PushFilterActionEntity.class));
    }

    /**
     * Updates rows whose _id equals the action's item id and returns how many changed.
     */
    private static <T> int restoreState(PushFilterAction pushFilterAction, Dao<T, Object> dao, String columnName) throws SQLException {
        UpdateBuilder<T, Object> updateBuilder = dao.updateBuilder();
        updateBuilder.where().eq("_id", pushFilterAction.getItemId());
        updateBuilder.updateColumnValue(columnName, pushFilterAction.getPreviousState());
        return updateBuilder.update();
    }
}
