/*
 * A pluggable extension point for advertising queries: each filter appends conditions to an
 * ORMLite where clause, and the DaoProvider lets it reach other tables' DAOs to build subqueries.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Adds its conditions to the where clause of an advertising content query. Filters take part in
 * the equality of the command params, so implementations define equals and hashCode.
 */
public interface AdsQueryFilter {

    /**
     * Conditions are added to the given where; any SQLException raised while building them reaches
     * the caller.
     */
    void apply(DaoProvider daoProvider, Where where) throws SQLException;

    /**
     * Gives a filter the DAOs of other tables, for subqueries and joins.
     */
    interface DaoProvider {
        <T, ID> Dao<T, ID> getDao(Class<T> clazz);
    }
}
