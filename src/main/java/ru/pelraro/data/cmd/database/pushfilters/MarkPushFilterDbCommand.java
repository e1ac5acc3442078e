/*
 * Base database command for switching a push filter's on/off state and logging each switch.
 * Subclasses read the filter and wanted state from Param and find the stored row. They write the
 * new value with updateFilterState or updateFilterStateFromParams and log it with createAction.
 * Each helper returns a row count so execute can sum them.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterAction;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;

public abstract class MarkPushFilterDbCommand<T extends PushFilter> extends DatabaseCommandBase<MarkPushFilterDbCommand.Param, T, Integer> {

    public MarkPushFilterDbCommand(Context context, Param params, Class<T> cls) {
        super(context, cls, params);
    }

    /**
     * Inserts one action row holding the filter id, the action type and the state the passed
     * object holds at call time. An ORMLite update builder does not change loaded objects, so
     * calling this after an update still logs the stored pre-update value.
     */
    protected int createAction(PushFilter pushFilter, PushFilterAction.Type type) throws SQLException {
        return getDao(PushFilterActionEntity.class).create(new PushFilterActionEntity(pushFilter.getId(), type, pushFilter.getState()));
    }

    protected int updateFilterStateFromParams(Dao<?, ?> dao, PushFilter pushFilter) throws SQLException {
        return updateFilterState(dao, pushFilter, getParams().state);
    }

    /**
     * Issues one UPDATE that sets the state column on rows whose _id equals the filter id and
     * returns how many rows changed, 0 when none has that id.
     */
    protected int updateFilterState(Dao<?, ?> dao, PushFilter pushFilter, boolean newState) throws SQLException {
        UpdateBuilder<?, ?> updateBuilder = dao.updateBuilder();
        updateBuilder.where().eq("_id", pushFilter.getId());
        updateBuilder.updateColumnValue("state", Boolean.valueOf(newState));
        return updateBuilder.update();
    }

    /**
     * Immutable pair of the filter to change and the state to write; equals holds only for an
     * equal filter and the same state.
     */
    public static class Param {
        private final PushFilter filter;
        private final boolean state;

        public Param(PushFilter changedFilter, boolean changedState) {
            this.filter = changedFilter;
            this.state = changedState;
        }

        public PushFilter getFilter() {
            return this.filter;
        }

        public boolean getState() {
            return this.state;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Param param = (Param) obj;
            if (this.state != param.state) {
                return false;
            }
            return this.filter.equals(param.filter);
        }

        @Override
        public int hashCode() {
            int i;
            // Filter hash times 31 plus 1 for true or 0 for false; for example, hash 10 with state
            // true gives 311.
            int hashCode = this.filter.hashCode() * 31;
            if (this.state) {
                i = 1;
            } else {
                i = 0;
            }
            return hashCode + i;
        }
    }
}
