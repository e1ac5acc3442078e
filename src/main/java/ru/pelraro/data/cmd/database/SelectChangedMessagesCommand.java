/*
 * Returns every message of the params' login whose changes column is nonzero. The response carries
 * the list, its size as the count and null as the third argument.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.serverapi.ServerCommandBaseParams;

public class SelectChangedMessagesCommand extends DatabaseCommandBase<ServerCommandBaseParams, MailMessage, Integer> {
    public SelectChangedMessagesCommand(Context context, ServerCommandBaseParams params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilder<MailMessage, Integer> builder = dao.queryBuilder();
        // Any nonzero changes value matches here, unlike the bitmask test in
        // SelectChangedMailsCommand.
        List<MailMessage> changedMessages = builder.where().ne("changes", 0)
                .and().eq("account", getParams().getLogin())
                .query();
        return new AsyncDbHandler.CommonResponse<>(changedMessages, changedMessages.size(), null);
    }
}
