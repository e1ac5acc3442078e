/*
 * Looks up one folder of an account by the fixed id 500009. The account name is the command's only
 * parameter. The query runs on the DATABASE executor and stops at the first matching row.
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

public class GetArchiveFolder extends DatabaseCommandBase<String, MailBoxFolder, Integer> {

    public GetArchiveFolder(Context context, String account) {
        super(context, MailBoxFolder.class, account);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(
            Dao<MailBoxFolder, Integer> dao) throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> queryBuilder = dao.queryBuilder();

        Where<MailBoxFolder, Integer> where = queryBuilder.where();
        where
                .eq("account", getParams())
                .and()
                .eq("_id", 500009L);
        MailBoxFolder archiveFolder = queryBuilder.queryForFirst();
        // The count is 1 when the folder exists and 0 otherwise, with a null item in that case, so
        // callers can check either value.
        return new AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>(archiveFolder, archiveFolder == null ? 0 : 1);
    }
}
