/*
 * Loads folders across all accounts, with no account condition, skipping five fixed folder ids and
 * sorting the rest by their index column. It runs on the DATABASE executor and takes no params.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class GetFoldersMultiaccCommand extends DatabaseCommandBase<Void, MailBoxFolder, Integer> {

    public GetFoldersMultiaccCommand(Context context) {
        super(context, MailBoxFolder.class, null);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> queryBuilder = dao.queryBuilder();
        Where<MailBoxFolder, Integer> where = queryBuilder.where();

        // Leave out special folder ids, the archive among them
        try {
            where.and(
                    where.ne("_id", 500001L),
                    where.ne("_id", 500000L),
                    where.ne("_id", 950L),
                    where.ne("_id", 500002L),
                    where.ne("_id", 500009L));
        } catch (SQLException e) {
            // A failure while building the exclusion clause is only printed as a stack trace, and
            // execution goes on to the query.
            e.printStackTrace();
        }

        // Ascending order puts the lowest index first.
        queryBuilder.orderBy("index", true);

        return new AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>(queryBuilder.query());
    }
}
