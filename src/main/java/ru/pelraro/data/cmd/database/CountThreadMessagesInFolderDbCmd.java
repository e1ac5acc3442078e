/*
 * Counts the messages of one thread that belong to one account and are in one folder, using
 * equality conditions on account, mail_thread_id and mFolder joined by AND. The long count is
 * narrowed to int for the response.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;

public class CountThreadMessagesInFolderDbCmd extends BaseThreadsAndMailsDbCmd<
		CountThreadMessagesInFolderDbCmd.Params,
		MailMessage,
		String
		> {

	public CountThreadMessagesInFolderDbCmd(Context context, Params params) {
		super(context, MailMessage.class, params);
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailMessage, String> execute(Dao<MailMessage, String> template) throws SQLException {
		final QueryBuilder<MailMessage, String> queryBuilder = template.queryBuilder();
		final long count = queryBuilder
				.where()
				.eq("account", getParams().account)
				.and()
				.eq("mail_thread_id", getParams().mailThreadId)
				.and()
				.eq("mFolder", getParams().folderId)
				.countOf();
		return new AsyncDbHandler.CommonResponse<>((int) count);
	}

	/**
	 * Holds the three match values. equals and hashCode use all three, so commands with the same
	 * account, thread and folder compare equal.
	 */
	public static class Params {
		private final String account;
		private final String mailThreadId;
		private final long folderId;

		public Params(String account, String mailThreadId, long folderId) {
			this.account = account;
			this.mailThreadId = mailThreadId;
			this.folderId = folderId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			Params params = (Params) o;

			return folderId == params.folderId && account.equals(params.account) && mailThreadId.equals(params.mailThreadId);
		}

		@Override
		public int hashCode() {
			int result = account.hashCode();
			result = 31 * result + mailThreadId.hashCode();
			// Folds the 64-bit folder id into 32 bits by XORing its halves, as Long.hashCode does;
			// for example, folder 5 contributes 5.
			result = 31 * result + (int) (folderId ^ (folderId >>> 32));
			return result;
		}
	}
}
