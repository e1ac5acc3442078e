/*
 * Base for commands that load one entity by account and id: subclasses supply the query and a
 * fallback object, and execute returns the first matching row or that fallback.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.network.AccountAndIDParams;

public abstract class LoadEntity<ID extends Comparable<ID>, P> extends DatabaseCommandBase<AccountAndIDParams<ID>, P, Integer> {

    public LoadEntity(Context context, Class<P> clazz, AccountAndIDParams<ID> params) {
        super(context, clazz, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<P, Integer> execute(Dao<P, Integer> folderDao) throws SQLException {
        List<P> result = folderDao.query(buildQuery(folderDao).prepare());
        // An empty result yields createDefault() instead of null, and any rows after the first are
        // ignored.
        return new AsyncDbHandler.CommonResponse<>(result.size() == 0 ? createDefault() : result.get(0));
    }

    protected abstract P createDefault();

    protected abstract QueryBuilder<P, Integer> buildQuery(Dao<P, Integer> dao) throws SQLException;
}
