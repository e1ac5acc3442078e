/*
 * Loads a single folder with one query that matches both account and _id in SQL, rather than
 * scanning the account's folders in memory.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.network.AccountAndIDParams;

public class LoadFolderDirect extends DatabaseCommandBase<AccountAndIDParams<Long>, MailBoxFolder, Integer> {
    public LoadFolderDirect(Context context, AccountAndIDParams<Long> params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(Dao<MailBoxFolder, Integer> folderDao) throws SQLException {
        MailBoxFolder folder = folderDao.queryBuilder().where()
                .eq("account", getParams().getId())
                .and()
                .eq("_id", getParams().getValue()).queryForFirst();
        // When no row matches, folder is null and goes into the response unchanged; no empty
        // folder is substituted.
        return new AsyncDbHandler.CommonResponse<>(folder);
    }
}
