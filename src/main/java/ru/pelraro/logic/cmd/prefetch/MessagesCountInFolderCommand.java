/*
 * Database command that counts the stored mails in one folder of one account and returns the count
 * in a CommonResponse.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;

public class MessagesCountInFolderCommand extends DatabaseCommandBase<AccountAndIDParams, MailMessage, Integer> {

    public MessagesCountInFolderCommand(Context context, AccountAndIDParams params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        // Runs on the executor registered under the DATABASE key.
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
        // The params' value is the folder, matched against mFolder, and the params' id is the
        // account; the long count is narrowed to int.
        int result = (int) dao.countOf(dao.queryBuilder()
                .setCountOf(true)
                .where()
                .eq("mFolder", getParams().getValue())
                .and()
                .eq("account", getParams().getId())
                .prepare());
        return new AsyncDbHandler.CommonResponse<>(result);

    }

}
