/*
 * Runs a paged local mail search and counts all hits. execute lets SqlSearchQueryBuilder turn the
 * search container into a where clause, then limits it to the account and to folders from
 * getAllowedFolderIds. It orders by descending _id with the params' limit and offset, then reruns
 * the same where clause as a count for the total. normalizeQuery is a separate static helper that
 * cleans raw query text.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SqlSearchQueryBuilder;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class SearchLocalCommand extends DatabaseCommandBase<LoadMailsParams<MailboxSearch>, MailMessage, Integer> {

	private static Pattern mentionPattern = Pattern.compile("@(.*?)( |$)");
	private static Pattern emailPattern = Pattern.compile("[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+");
	private static Pattern punctuationPattern = Pattern.compile("[()?:!.,;{}#\"&=<>]+");
	private static Pattern atSignPattern = Pattern.compile("[@]+");

	public SearchLocalCommand(Context context, LoadMailsParams<MailboxSearch> params) {
		super(context, MailMessage.class, params);
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getExecutor("DATABASE");
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
		SqlSearchQueryBuilder queryBuilder = new SqlSearchQueryBuilder(dao);
		getParams().getContainerId().acceptVisitor(queryBuilder);
		// The account and folder conditions are appended to the builder's existing where, so they
		// apply to both the page query and the count.
		queryBuilder.getWhere().and().eq("account", getParams().getAccount())
				.and().in("mFolder", getAllowedFolderIds());
		queryBuilder.getQueryBuilder().orderBy("_id", false)
				.limit(Long.valueOf(getParams().getLimit()))
				.offset(Long.valueOf(getParams().getOffset()));
		List<MailMessage> mailMessages = dao.query(queryBuilder.getQueryBuilder().prepare());
		// The count reuses the where clause without limit or offset, so totalFound covers every
		// match, not just this page.
		int totalFound = countMatching(dao, queryBuilder.getWhere());
		return new AsyncDbHandler.CommonResponse<>(mailMessages, totalFound, null);
	}

	private int countMatching(Dao<MailMessage, Integer> dao, Where<MailMessage, Integer> where) throws SQLException {
		QueryBuilder<MailMessage, Integer> countQuery = dao.queryBuilder();
		countQuery.setCountOf(true);
		countQuery.setWhere(where);
		return (int) dao.countOf(countQuery.prepare());
	}

	private List<Long> getAllowedFolderIds() throws SQLException {
		Dao<MailBoxFolder, Long> folderDao = getDao(MailBoxFolder.class);
		QueryBuilder<MailBoxFolder, Long> foldersQuery = folderDao.queryBuilder();
		// Only folders of the account with access_type 0 can be searched.
		Where<MailBoxFolder, Long> accessWhere = foldersQuery.where().eq("account", getParams().getAccount())
				.and().eq("access_type", 0);
		// without a selected folder, some special folders are excluded from the search
		if (getParams().getContainerId().getMailBoxFolder() == null) {
			// These three folder ids are dropped only when the search has no specific folder.
			accessWhere.and().ne("_id", 950L)
					.and().ne("_id", 500002L)
					.and().ne("_id", 500009L);
		}
		foldersQuery.setWhere(accessWhere);
		List<MailBoxFolder> folders = folderDao.query(foldersQuery.prepare());
		List<Long> folderIds = new ArrayList<>();
		for (MailBoxFolder folder : folders) {
			folderIds.add(folder.getId());
		}
		return folderIds;
	}

	public static String normalizeQuery(@NotNull String query) {
		if (TextUtils.isEmpty(query)) {
			return "";
		}
		// Each run of punctuation becomes one space, and each run of @ becomes " @" so that
		// mentions stand apart. For example, "Hi, @Bob!" becomes "Hi   @Bob ".
		String normalized = punctuationPattern.matcher(query).replaceAll(" ");
		normalized = atSignPattern.matcher(normalized).replaceAll(" @");
		Matcher mentions = mentionPattern.matcher(normalized);
		StringBuilder normalizedBuilder = new StringBuilder(normalized);
		// For each @word, the word itself (up to the next space or the end) is appended. In the
		// example this adds " Bob", and the result is "hi   @bob  bob".
		while (mentions.find()) {
			normalizedBuilder.append(" ").append(mentions.group(1));
		}
		Matcher emails = emailPattern.matcher(query);
		while (emails.find()) {
			normalizedBuilder.append(" ").append(emails.group());
		}
		normalized = normalizedBuilder.toString();
		return normalized.trim().toLowerCase();
	}
}
