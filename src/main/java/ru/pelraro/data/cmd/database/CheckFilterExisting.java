/*
 * For each sender address in the filter parameters, checks whether any stored filter of the
 * account already has a from condition with exactly that value. One filter can be left out of the
 * check by id. The response carries the list of sender addresses that are already covered, not
 * Filter entities.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

public class CheckFilterExisting extends DatabaseCommandBase<CheckFilterExisting.Params, Filter, Integer> {

    public static class Params {
        private final FilterParameters filterParameters;
        private final String account;
        /**
         * When this is null, no filter is left out of the check.
         */
        @Nullable
        private final String excludedFilterId;

        public Params(String account, FilterParameters filterParameters, @Nullable String excludedFilterId) {
            this.filterParameters = filterParameters;
            this.account = account;
            this.excludedFilterId = excludedFilterId;
        }
    }

    public CheckFilterExisting(Context context, Params params) {
        super(context, Filter.class, params);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // Runs on the executor registered as "DATABASE".
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<Filter, Integer> execute(Dao<Filter, Integer> dao) throws SQLException {
        // Holds sender strings. A sender repeated in getFroms() is added once for each repetition
        // that matches.
        List<String> existedFilterManually = new ArrayList<>();
        List<Filter> existedFilters = dao.queryBuilder()
                .where()
                .eq("account", getParams().account)
                .query();
        for (String from : getParams().filterParameters.getFroms()) {
            for (Filter filter : existedFilters) {
                // The break stops at the first matching filter, so each occurrence of a sender is
                // added at most once.
                if (matchesFromCondition(from, filter)) {
                    existedFilterManually.add(from);
                    break;
                }
            }
        }
        // The sender list goes into the response typed as Object.
        return new AsyncDbHandler.CommonResponse<>((Object) existedFilterManually);
    }

    /**
     * A condition matches only if it is a from condition and its value equals the sender exactly,
     * including case. The filter's id must also differ from the excluded id, when one is set.
     */
    private boolean matchesFromCondition(String from, Filter filter) {
        for (FilterCondition condition : filter.getFrom()) {
            if (condition.isFrom() && from.equals(condition.getValue()) && (getParams().excludedFilterId == null || !getParams().excludedFilterId.equals(filter.getId()))) {
                return true;
            }
        }
        return false;
    }
}
