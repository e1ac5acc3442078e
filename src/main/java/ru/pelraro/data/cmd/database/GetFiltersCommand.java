/*
 * Lists every mail filter stored for one account, given as the command's String parameter, and
 * runs on the DATABASE executor. No ordering is set, so filters come back in whatever order the
 * database returns them.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class GetFiltersCommand extends DatabaseCommandBase<String, Filter, Integer> {
    public GetFiltersCommand(Context context, String params) {
        super(context, Filter.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<Filter, Integer> execute(Dao<Filter, Integer> dao) throws SQLException {
        QueryBuilder<Filter, Integer> queryBuilder = dao.queryBuilder();
        Where<Filter, Integer> where = queryBuilder.where();
        where.eq("account", getParams());
        List<Filter> filters = queryBuilder.query();
        // The whole list is wrapped in the response; an account without filters gives an empty
        // list.
        return new AsyncDbHandler.CommonResponse<Filter, Integer>(filters);
    }
}
