/*
 * Narrows an advertising content query to rows that have at least one category link whose category
 * is in the given collection. apply adds an EXISTS subquery to the caller's where clause. equals
 * and hashCode compare filters by their category collections, so filters built from equal
 * collections are equal.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.entities.AdsMailCategoryEntity;
import ru.pelraro.logic.content.MailItemTransactionCategory;

public class MailCategoryAdsQueryFilter implements AdsQueryFilter {
    private final Collection<MailItemTransactionCategory> categories;

    public MailCategoryAdsQueryFilter(Collection<MailItemTransactionCategory> categories) {
        this.categories = categories;
    }

    @Override
    public void apply(AdsQueryFilter.DaoProvider daoProvider, Where select) throws SQLException {
        QueryBuilder<AdsMailCategoryEntity, Integer> subBuilder = daoProvider.<AdsMailCategoryEntity, Integer>getDao(AdsMailCategoryEntity.class)
                .queryBuilder();

        // The raw condition names the outer advertising_content table, which makes the EXISTS
        // correlated, so the filter has to be applied to a query that reads from that table.
        subBuilder.where().in("category", categories)
                .and().raw(String.format("%s = `%s`.%s",
                        "content",
                        "advertising_content",
                        "id"));

        select.exists(subBuilder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MailCategoryAdsQueryFilter filter = (MailCategoryAdsQueryFilter) o;
        // A null collection equals only another null collection, matching hashCode returning 0 for
        // null.
        return categories != null ? categories.equals(filter.categories) : filter.categories == null;
    }

    @Override
    public int hashCode() {
        return categories != null ? categories.hashCode() : 0;
    }
}
