/*
 * Combines several ads query filters into one by applying them, in the order they were added, to
 * the same ORMLite Where.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeAdsQueryFilter implements AdsQueryFilter {
    private final List<AdsQueryFilter> filters = new ArrayList<>();

    public CompositeAdsQueryFilter(AdsQueryFilter... filters) {
        this.filters.addAll(Arrays.asList(filters));
    }

    public void addFilter(AdsQueryFilter filter) {
        filters.add(filter);
    }

    @Override
    public void apply(AdsQueryFilter.DaoProvider daoProvider, Where where) throws SQLException {
        // and() goes only between filters, never before the first, so three filters produce f1 AND
        // f2 AND f3. An empty list adds nothing to the Where.
        for (int i = 0; i < filters.size(); i++) {
            if (i != 0) {
                where.and();
            }
            filters.get(i).apply(daoProvider, where);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CompositeAdsQueryFilter that = (CompositeAdsQueryFilter) o;

        // Equality follows the filter list, order included.
        return filters != null ? filters.equals(that.filters) : that.filters == null;

    }

    @Override
    public int hashCode() {
        return filters != null ? filters.hashCode() : 0;
    }
}
