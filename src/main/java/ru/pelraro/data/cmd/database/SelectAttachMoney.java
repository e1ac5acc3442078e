/*
 * Template for reading AttachMoney rows. execute creates a query builder, lets the subclass add
 * its conditions through applyFilter on the builder's where clause, runs the query and wraps the
 * rows in a response.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.AttachMoney;

public abstract class SelectAttachMoney<P> extends DatabaseCommandBase<P, AttachMoney, String> {

    public SelectAttachMoney(Context context, P p) {
        super(context, AttachMoney.class, p);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AttachMoney, String> execute(Dao<AttachMoney, String> dao) throws SQLException {
        QueryBuilder<AttachMoney, String> builder = dao.queryBuilder();
        applyFilter(builder.where());
        List<AttachMoney> result = builder.query();

        // A null result is replaced by an empty list, so the response never holds null.
        return new AsyncDbHandler.CommonResponse<>(result != null ? result : new ArrayList<AttachMoney>());
    }

    protected abstract void applyFilter(Where<AttachMoney, ?> where) throws SQLException;
}
