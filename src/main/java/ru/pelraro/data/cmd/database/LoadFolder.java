/*
 * Loads one mail folder of an account on the database executor. execute reads every folder of the
 * account through buildQuery and then picks, in memory, the one whose id equals the parameter
 * value. When no folder matches, it falls back to a new empty MailBoxFolder.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;

public class LoadFolder extends LoadEntity<Long, MailBoxFolder> {

    public LoadFolder(Context context, AccountAndIDParams<Long> params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(Dao<MailBoxFolder, Integer> folderDao) throws SQLException {
        List<MailBoxFolder> allFolders = queryFolders(folderDao);
        // In these params getId() holds the account used by the query, and getValue() holds the
        // folder id searched for here.
        MailBoxFolder mailBoxFolder = findFolderById(allFolders, getParams().getValue());
        return new AsyncDbHandler.CommonResponse<>(mailBoxFolder == null ? createEmptyFolder() : mailBoxFolder);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    protected QueryBuilder<MailBoxFolder, Integer> buildQuery(Dao<MailBoxFolder, Integer> folderDao) throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> queryBuilder = folderDao.queryBuilder();
        // Filters by account only; the id match happens in findFolderById, so this query returns
        // the account's whole folder list.
        queryBuilder.where().eq("account", getParams().getId());
        return queryBuilder;
    }

    @Override
    protected MailBoxFolder createDefault() {
        return createEmptyFolder();
    }

    protected MailBoxFolder createEmptyFolder() {
        return new MailBoxFolder();
    }

    private MailBoxFolder findFolderById(List<MailBoxFolder> folders, long id) {
        for (MailBoxFolder folder : folders) {
            // Returns the first folder in query order that has this id; null means no match, and
            // execute turns that into an empty folder.
            if (folder.getId() == id) {
                return folder;
            }
        }
        return null;
    }

    private List<MailBoxFolder> queryFolders(Dao<MailBoxFolder, Integer> folderDao) throws SQLException {
        return folderDao.query(buildQuery(folderDao).prepare());
    }

}
