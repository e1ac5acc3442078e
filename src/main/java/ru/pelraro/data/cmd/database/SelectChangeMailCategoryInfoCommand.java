/*
 * Looks up the single ChangeMailCategorySyncInfo whose id equals the Integer parameter. The
 * response carries the row with count 1, or null with count 0 when nothing matches.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;

public class SelectChangeMailCategoryInfoCommand extends DatabaseCommandBase<Integer, ChangeMailCategorySyncInfo, Integer> {

    @Override
    public AsyncDbHandler.CommonResponse<ChangeMailCategorySyncInfo, Integer> execute(Dao<ChangeMailCategorySyncInfo, Integer> dao) throws SQLException {
        QueryBuilder<ChangeMailCategorySyncInfo, Integer> builder = dao.queryBuilder();
        builder.where().eq("id", getParams());
        ChangeMailCategorySyncInfo info = builder.queryForFirst();
        int count = info == null ? 0 : 1;
        return new AsyncDbHandler.CommonResponse<>(info, count);
    }

    /**
     * Protected and without arguments, so instances come from subclasses; the base class receives
     * null for context, entity class and parameters.
     */
    protected SelectChangeMailCategoryInfoCommand() {
        super(null, null, null);
    }

}
