package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.network.AccountAndIDParams;

/**
 * Database command which loads a message with the given id from the database.
 */
public class LoadMessageDbCmd extends DatabaseCommandBase<AccountAndIDParams<String>, MailMessage, String> {
    /**
     * Creates the command.
     *
     * @param context The application context.
     * @param params  account and id of the message to load.
     */
    public LoadMessageDbCmd(Context context, AccountAndIDParams<String> params) {
        // The message id is a String, matching the String key type of the dao.
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> execute(Dao<MailMessage, String> dao) throws SQLException {
        MailMessage message = dao.queryBuilder().where()
                .eq("account", getParams().getId())
                .and()
                .eq("_id", getParams().getValue()).queryForFirst();
        // The response always holds a list of zero or one message, never null.
        List<MailMessage> messages = message == null ? Collections.<MailMessage>emptyList() : Collections.singletonList(message);
        return new AsyncDbHandler.CommonResponse<>(messages);
    }
}
