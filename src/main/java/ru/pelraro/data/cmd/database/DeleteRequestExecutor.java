/*
 * Deletes NewMailPush rows matching a where clause and returns them along with the count. A
 * SelectRequestExecutor, kept in step with the same DAO and where clause, first reads the matching
 * rows, then the delete builder removes them.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.cmd.SelectRequestExecutor;
import ru.pelraro.util.push.NewMailPush;

public final class DeleteRequestExecutor extends DatabaseRequestExecutor<NewMailPush, String, DeleteBuilder<NewMailPush, String>> {

    private final SelectRequestExecutor selectExecutor = new SelectRequestExecutor();

    @Override
    public DatabaseRequestExecutor<NewMailPush, String, DeleteBuilder<NewMailPush, String>> setWhere(Where<NewMailPush, String> where) {
        // Both setters forward to the select executor first, so the select and the delete always
        // use the same filter and DAO.
        selectExecutor.setWhere(where);
        return super.setWhere(where);
    }

    @Override
    public DatabaseRequestExecutor<NewMailPush, String, DeleteBuilder<NewMailPush, String>> setDao(Dao<NewMailPush, String> dao) {
        selectExecutor.setDao(dao);
        return super.setDao(dao);
    }

    @Override
    protected DeleteBuilder<NewMailPush, String> createBuilder() {
        return createDeleteBuilder();
    }

    protected DeleteBuilder<NewMailPush, String> createDeleteBuilder() {
        return getDao().deleteBuilder();
    }

    @Override
    protected AsyncDbHandler.CommonResponse<NewMailPush, String> executeWithBuilder(DeleteBuilder<NewMailPush, String> builder) throws SQLException {
        return executeDelete(builder);
    }

    protected AsyncDbHandler.CommonResponse<NewMailPush, String> executeDelete(DeleteBuilder<NewMailPush, String> deleteBuilder) throws SQLException {
        // the matching items are selected first so they can be returned with the delete count
        List<NewMailPush> items = selectExecutor.execute().getItems();

        Dao<NewMailPush, String> dao = getDao();
        // A null item list from the select is replaced by an empty one. The delete count goes into
        // the response, and the third argument is null.
        return new AsyncDbHandler.CommonResponse<>(items != null ? items : Collections.<NewMailPush>emptyList(),
                dao.delete(deleteBuilder.prepare()), null);
    }

}
