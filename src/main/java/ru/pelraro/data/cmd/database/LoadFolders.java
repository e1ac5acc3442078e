/*
 * Lists all folders of one account as an unmodifiable list on the database executor. execute
 * builds the query in a fixed order: applyQueryOptions may add ordering or paging to the builder,
 * then the account clause is added, and then applyWhere may extend the condition before the query
 * runs.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class LoadFolders extends DatabaseCommandBase<String, MailBoxFolder, Integer> {

    public LoadFolders(Context context, String account) {
        super(context, MailBoxFolder.class, account);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(Dao<MailBoxFolder, Integer> folderDao) throws SQLException {
        Where<MailBoxFolder, Integer> where = applyQueryOptions(folderDao.queryBuilder()).where();
        where.eq("account", getParams());
        // The unmodifiable wrapper stops holders of the response from changing the returned list.
        List<MailBoxFolder> resultList = Collections.unmodifiableList(applyWhere(where).query());
        return new AsyncDbHandler.CommonResponse<>(resultList);
    }

    protected QueryBuilder<MailBoxFolder, Integer> applyQueryOptions(QueryBuilder<MailBoxFolder, Integer> folderDao) {
        return folderDao;
    }

    /**
     * Receives a Where that already holds the account equality, so an override must join any
     * further conditions with and().
     */
    protected Where<MailBoxFolder, Integer> applyWhere(Where<MailBoxFolder, Integer> where) throws SQLException {
        return where;
    }
}
