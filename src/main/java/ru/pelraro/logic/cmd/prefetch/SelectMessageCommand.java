/*
 * Loads a single MailMessage row matched by both its _id and its account. The count in the
 * response is 1 when a row is found and 0 otherwise.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.network.AccountAndIDParams;

public class SelectMessageCommand extends DatabaseCommandBase<AccountAndIDParams<String>, MailMessage, String> {
    public SelectMessageCommand(Context context, AccountAndIDParams<String> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> execute(Dao<MailMessage, String> dao) throws SQLException {
        // getValue() supplies the message _id and getId() the account, so both must come from the
        // same AccountAndIDParams. queryForFirst returns null when nothing matches.
        MailMessage message = dao.queryBuilder().where()
                .eq("_id", getParams().getValue())
                .and()
                .eq("account", getParams().getId())
                .queryForFirst();
        // The count lets callers tell a miss from a hit without a null check: a null message gives
        // 0.
        return new AsyncDbHandler.CommonResponse<>(message, message != null ? 1 : 0);
    }
}
