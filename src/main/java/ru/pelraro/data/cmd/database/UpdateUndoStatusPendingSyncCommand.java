/*
 * Clears the status_undo flag of the pending sync action that matches the params' id and login.
 * Before the update runs, the rows it will touch are registered for undo. The updated row count is
 * returned together with the undo holder.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.sync.PendingSyncAction;

public class UpdateUndoStatusPendingSyncCommand
        extends DatabaseCommandBase<PendingSyncAction, PendingSyncAction, Integer> {

    public UpdateUndoStatusPendingSyncCommand(Context context, PendingSyncAction user) {
        super(context, PendingSyncAction.class, user);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PendingSyncAction, Integer> execute(@NonNull Dao<PendingSyncAction, Integer> dao)
            throws SQLException {
        final QueryBuilder<PendingSyncAction, Integer> statusQb = dao.queryBuilder();
        final Where<PendingSyncAction, Integer> where = statusQb.where().in("id", getParams().getId())
                .and().eq("login", getParams().getLogin());
        // Registration happens before update() runs, using the query built on the same filter as
        // the update.
        addUndoInfoNoCheck("pending_sync_actions", PendingSyncAction.class, statusQb);
        final UpdateBuilder<PendingSyncAction, Integer> statusUb = dao.updateBuilder();
        // Reusing the query's Where makes the update hit exactly the rows that were registered for
        // undo.
        statusUb.setWhere(where);
        statusUb.updateColumnValue("status_undo", false);
        final int res = statusUb.update();
        return new AsyncDbHandler.CommonResponse<>(res, getUndoHolder());
    }
}
