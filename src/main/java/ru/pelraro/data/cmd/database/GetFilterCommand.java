/*
 * Loads a single mail filter by id for one account on the DATABASE executor. In the params,
 * getId() supplies the account and getValue() supplies the filter _id.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;

public class GetFilterCommand extends DatabaseCommandBase<AccountAndIDParams<String>, Filter, Integer> {

    public GetFilterCommand(Context context, AccountAndIDParams<String> params) {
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
        where
                .eq("account", getParams().getId())
                .and()
                .eq("_id", getParams().getValue());
        // A match is returned with a count of 1. No match gives a null item with count 0, and
        // casting null to Filter selects the item-and-count constructor.
        Filter filter = queryBuilder.queryForFirst();
        if (filter != null) {
            return new AsyncDbHandler.CommonResponse<Filter, Integer>(filter, 1);
        }
        return new AsyncDbHandler.CommonResponse<Filter, Integer>((Filter) null, 0);
    }
}
