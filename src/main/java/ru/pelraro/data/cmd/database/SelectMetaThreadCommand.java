/*
 * Fetches the first meta thread stored for a folder id, which is passed as the command params. The
 * count is 1 when a row exists and 0 otherwise. Since queryForFirst is used, only one row comes
 * back even if several rows share the folder.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MetaThread;

public class SelectMetaThreadCommand extends DatabaseCommandBase<Long, MetaThread,Integer> {

    public SelectMetaThreadCommand(Context context, Long params) {
        super(context, MetaThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> execute(Dao<MetaThread, Integer> dbHandler) throws SQLException {
        QueryBuilder<MetaThread, Integer> builder = dbHandler.queryBuilder();
        builder.where().eq("folder_id", getParams());
        MetaThread metaThread = builder.queryForFirst();
        return new AsyncDbHandler.CommonResponse<MetaThread, Integer>(metaThread,metaThread == null ? 0 : 1);
    }
}
