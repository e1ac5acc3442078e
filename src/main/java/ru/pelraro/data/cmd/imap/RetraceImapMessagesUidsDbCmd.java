/*
 * Rewrites the stored ids of an account's messages using a UidMatcher. It loads the messages whose
 * row ids are in the given list, parses each stored id, and lets the matcher translate it.
 * Translated messages are saved with the new key, and their entity reference is moved to that key.
 * The response lists every loaded message's id, whether new or unchanged.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.MailEntityReferenceRepository;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "RetraceImapMessagesUidsDbCmd")
class RetraceImapMessagesUidsDbCmd extends DatabaseCommandBase<RetraceImapMessagesUidsDbCmd.Params, MailMessage, Integer> {
	private static final Log log = Log.getLog(RetraceImapMessagesUidsDbCmd.class);

	private final MailEntityReferenceRepository referenceRepository;

	public RetraceImapMessagesUidsDbCmd(Context context, Params params, ReferenceRepoFactory referenceRepoFactory) {
		super(context, MailMessage.class, params);
		referenceRepository = referenceRepoFactory.createRepository(getDatabaseDaoProvider());
	}

	public static class Params {
		private final UidMatcher matcher;
		private final String account;
		private final String[] ids;

		public Params(UidMatcher matcher, String account, String[] ids) {
			this.matcher = matcher;
			this.account = account;
			// Keeps its own copy, so later changes to the caller's array do not alter this command
			// or its equals/hashCode.
			this.ids = Arrays.copyOf(ids, ids.length);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Params params = (Params) o;

			if (matcher != null ? !matcher.equals(params.matcher) : params.matcher != null)
				return false;
			if (account != null ? !account.equals(params.account) : params.account != null)
				return false;
			return Arrays.equals(ids, params.ids);

		}

		@Override
		public int hashCode() {
			int result = matcher != null ? matcher.hashCode() : 0;
			result = 31 * result + (account != null ? account.hashCode() : 0);
			result = 31 * result + (ids != null ? Arrays.hashCode(ids) : 0);
			return result;
		}
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
		ImapValuesConverter converter = new ImapValuesConverter();
		QueryBuilder<MailMessage, Integer> qb = dao.queryBuilder();
		// Ids with no row for this account are left out, so the result can be shorter than ids and
		// follows the query's order rather than the input order.
		List<MailMessage> messages = qb
				.where()
				.eq("account", getParams().account)
				.and()
				.in("_id", (Object[]) getParams().ids)
				.query();
		List<String> result = new ArrayList<>();
		for (int i = 0; i < messages.size(); i++) {
			MailMessage message = messages.get(i);
			String oldUid = message.getId();
			ImapMessageId oldRawId = converter.parseMessageId(message.getId());
			ImapMessageId translated = getParams().matcher.translate(oldRawId);
			if (translated != null) {
				// Fetched before setId and update, while the message still carries its old id.
				MailEntityReference oldEntityRef = referenceRepository.queryByMessage(message);
				String newUid = converter.toMessageKey(translated);
				message.setId(newUid);
				dao.update(message);
				if (oldEntityRef != null) {
					referenceRepository.updateEntityId(Collections.singletonList(oldEntityRef), newUid);
				}
				log.i("Message retraced: " + oldUid + " > " + message.getId());
			}
			// Added whether or not it was translated. For example, two loaded messages of which
			// only one translates yield one new key and one old key.
			result.add(message.getId());
		}
		return new AsyncDbHandler.CommonResponse<>(result.toArray(new String[result.size()]));
	}
}
