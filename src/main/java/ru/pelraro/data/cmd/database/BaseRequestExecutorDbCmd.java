/*
 * Base for database commands that delegate the actual statement to a DatabaseRequestExecutor:
 * execute gives the executor the DAO and a Where clause built by the subclass, then returns the
 * executor's result.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public abstract class BaseRequestExecutorDbCmd<P, T, ID, B extends StatementBuilder<T, ID>>
        extends DatabaseCommandBase<P, T, ID> {

    private final DatabaseRequestExecutor<T, ID, B> requestExecutor;

    public BaseRequestExecutorDbCmd(Context context,
                                    Class<T> classTag,
                                    P dataObject,
                                    DatabaseRequestExecutor<T, ID, B> requestExecutor) {
        super(context, classTag, dataObject);
        this.requestExecutor = requestExecutor;
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, ID> execute(Dao<T, ID> dao) throws SQLException {
        configure(dao);
        return requestExecutor.execute();
    }

    /**
     * setDao runs before buildWhere is called, so the executor already holds the DAO when the
     * clause is built; subclasses may override this to configure more on the executor.
     */
    protected void configure(Dao<T, ID> dao) throws SQLException {
        requestExecutor.setDao(dao);
        requestExecutor.setWhere(buildWhere());
    }

    protected abstract Where<T, ID> buildWhere() throws SQLException;
}
