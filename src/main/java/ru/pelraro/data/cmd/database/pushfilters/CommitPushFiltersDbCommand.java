/*
 * Runs one DELETE with the condition _id <= the id given at construction and reports the deleted
 * row count. For a max id of 40, every action with _id 40 or lower is removed and actions from 41
 * onward stay.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;

// commits pending push filter actions by deleting all of them
// whose id is not greater than the given max id
public class CommitPushFiltersDbCommand extends DatabaseCommandBase<Long, PushFilterActionEntity, Integer> {
    public CommitPushFiltersDbCommand(Context context, Long maxId) {
        super(context, PushFilterActionEntity.class, maxId);
    }

    /**
     * Returns the max id supplied to the constructor.
     */
    private Long selectDaoProvider() {
        return getParams();
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterActionEntity, Integer> execute(Dao<PushFilterActionEntity, Integer> dao) throws SQLException {
        final DeleteBuilder<PushFilterActionEntity, Integer> deleter = dao.deleteBuilder();
        deleter.where().le("_id", selectDaoProvider());
        // The count is zero when no action has an _id that low.
        int numToDelete = deleter.delete();
        return new AsyncDbHandler.CommonResponse<>(numToDelete);
    }
}
