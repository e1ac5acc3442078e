/*
 * Finds one folder of the account whose access_type is 0. It reuses the LoadFolders query, adds
 * that condition, and runs on the DATABASE executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class GetAnyAccessAllowedFolderCommand extends LoadFolders {

    public GetAnyAccessAllowedFolderCommand(Context context, String account) {
        super(context, account);
    }

    @Override
    protected Where<MailBoxFolder, Integer> applyWhere(Where<MailBoxFolder, Integer> where) throws SQLException {
        // Appended with and() to the clause the base query passes in, so it narrows that clause
        // rather than replacing it.
        return where.and().eq("access_type", 0);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(
            Dao<MailBoxFolder, Integer> dao) throws SQLException {

        AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> response = super.execute(dao);
        // Only the first folder of the list is kept; a null or empty list gives a response
        // wrapping null.
        return new AsyncDbHandler.CommonResponse<>(response.getItems() != null && response.getItems().size() > 0 ? (MailBoxFolder) response.getItems().get(0) : null);
    }
}
