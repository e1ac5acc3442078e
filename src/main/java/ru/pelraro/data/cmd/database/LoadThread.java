/*
 * Loads one mail thread by id and account on the database executor through the LoadEntity flow:
 * the first matching row is returned, or a new empty MailThread if none exists.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;

public class LoadThread extends LoadEntity<String, MailThread> {

    public LoadThread(Context context, AccountAndIDParams<String> params) {
        super(context, MailThread.class, params);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    protected QueryBuilder<MailThread, Integer> buildQuery(Dao<MailThread, Integer> folderDao) throws SQLException {
        QueryBuilder<MailThread, Integer> res = folderDao.queryBuilder();
        // getValue() carries the thread id and getId() the account, the same roles
        // LoadFolderDirect uses for folders.
        res.where().eq("_id", getParams().getValue())
                .and().eq("account", getParams().getId());
        return res;
    }

    @Override
    protected MailThread createDefault() {
        return createEmptyThread();
    }

    protected MailThread createEmptyThread() {
        return new MailThread();
    }

}
