/*
 * Counts the messages of one thread within one account. The params' value is matched against
 * mail_thread_id and the params' id against the account column, and the count is narrowed to int
 * for the response.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.network.AccountAndIDParams;

public class CountThreadMessagesDbCmd extends BaseThreadsAndMailsDbCmd<
		AccountAndIDParams<String>,
		MailMessage,
		String
		> {

	public CountThreadMessagesDbCmd(Context context, AccountAndIDParams<String> threadMessages) {
		super(context, MailMessage.class, threadMessages);
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailMessage, String> execute(Dao<MailMessage, String> template) throws SQLException {
		final QueryBuilder<MailMessage, String> queryBuilder = template
				.queryBuilder();
		final long count = queryBuilder
				.where()
				.eq("mail_thread_id", getParams().getValue())
				.and()
				.eq("account", getParams().getId())
				.countOf();
        return new AsyncDbHandler.CommonResponse<>((int)count);
    }
}
