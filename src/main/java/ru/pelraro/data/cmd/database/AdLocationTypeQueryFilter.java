/*
 * Limits an advertising content query to rows whose linked ad location has a given type. apply
 * builds a join between the entity table and AdLocation filtered by that type, runs it as a raw
 * query that selects only the id column, collects the ids, and adds an "id IN (...)" condition to
 * the caller's Where. The lookup runs at once on each apply call, so the id set is fixed at that
 * moment. equals and hashCode cover the type and the entity class, so two filters for the same
 * pair count as equal.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.AdvertisingContent;

public class AdLocationTypeQueryFilter<T extends AdvertisingContent> implements AdsQueryFilter {

    private final AdLocation.Type type;
    private final Class<T> entityClass;
    // Reads the id from the first column of each raw row
    private RawRowMapper<Integer> rowMapper = new RawRowMapper<Integer>() {

        @Override
        public Integer mapRow(String[] strings, String[] strings2) throws SQLException {
            return parseId(strings, strings2);
        }

        public Integer parseId(String[] columnNames, String[] resultValues) {
            // Only the first value of each row is read, because the query selects just "id". A
            // non-numeric value throws NumberFormatException.
            return Integer.valueOf(resultValues[0]);
        }
    };

    public AdLocationTypeQueryFilter(AdLocation.Type type, Class<T> entityClass) {
        this.type = type;
        this.entityClass = entityClass;
    }

    @Override
    public void apply(DaoProvider ormProvider, Where where) throws SQLException {
        QueryBuilder<AdLocation, Integer> locationQueryBuilder = ormProvider.<AdLocation, Integer>getDao(AdLocation.class).queryBuilder();
        locationQueryBuilder.where().eq("type", type);

        Dao<T, Integer> dao = ormProvider.getDao(entityClass);
        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
        // Restricting the columns to "id" keeps the raw rows in the shape the row mapper expects.
        QueryBuilder<T, Integer> emplaceQueryBuilder = queryBuilder.selectColumns("id");

        // ORMLite's join links the two tables through their foreign field. prepareStatementString
        // turns the result into SQL text so it can run as a raw query with the row mapper.
        String adLocationJoinClause = emplaceQueryBuilder.join(locationQueryBuilder).prepareStatementString();

        GenericRawResults<Integer> grr = dao.queryRaw(adLocationJoinClause, rowMapper);
        // getResults reads every matching row into memory before the IN clause is built.
        List<Integer> adsId = grr.getResults();
        where.in("id", adsId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdLocationTypeQueryFilter<?> that = (AdLocationTypeQueryFilter<?>) o;
        return type == that.type &&
                Objects.equals(entityClass, that.entityClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, entityClass);
    }
}
