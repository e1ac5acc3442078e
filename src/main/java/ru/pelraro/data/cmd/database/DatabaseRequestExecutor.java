package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Holds a DAO and a where clause, both set fluently. setDao must come before execute, because
 * builders are created from the DAO.
 */
public abstract class DatabaseRequestExecutor<T, ID, B extends StatementBuilder<T, ID>> {

    private Dao<T, ID> dao;
    private Where<T, ID> where;

    protected DatabaseRequestExecutor() {
    }

    public DatabaseRequestExecutor<T, ID, B> setDao(Dao<T, ID> dao) {
        this.dao = dao;
        return this;
    }

    public DatabaseRequestExecutor<T, ID, B> setWhere(Where<T, ID> where) {
        this.where = where;
        return this;
    }

    protected Dao<T, ID> getDao() {
        return dao;
    }

    protected Where<T, ID> getWhere() {
        return where;
    }

    /**
     * Будет автоматически устанавливать where и выбирать {@link #executeWithBuilder(StatementBuilder)}
     *
     * @return - результат выполнения запроса.
     */
    protected final AsyncDbHandler.CommonResponse<T, ID> execute() throws SQLException {
        B statementBuilder = createBuilder();
        // The where is applied here, so executeWithBuilder implementations receive a builder that
        // is already constrained.
        statementBuilder.setWhere(getWhere());
        return executeWithBuilder(statementBuilder);
    }

    /**
     * Будет автоматически устанавливать where.
     *
     * @param statementBuilder - согласно переданным where и dao {@link #setDao(Dao)} и {@link #setWhere(Where)}
     *                         должен выполнить запрос и отдать результат.
     * @return - результат выполнения запроса.
     */
    protected abstract AsyncDbHandler.CommonResponse<T, ID> executeWithBuilder(B statementBuilder) throws SQLException;

    protected abstract B createBuilder();
}
