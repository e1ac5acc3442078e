/*
 * Records a mailbox search in the recent-search table. A row with the same search_text is
 * refreshed in place with the new type and date. Otherwise a new row is inserted and the table is
 * pruned to the newest searches by date. The response holds the row count that update or create
 * returned.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.RecentMailboxSearch;

public class SaveRecentSearchCmd extends DatabaseCommandBase<RecentMailboxSearch,RecentMailboxSearch, Long> {

	public SaveRecentSearchCmd(Context context, RecentMailboxSearch mailboxSearch) {
		super(context, RecentMailboxSearch.class, mailboxSearch);
	}

	@Override
	public AsyncDbHandler.CommonResponse<RecentMailboxSearch, Long> execute(Dao<RecentMailboxSearch, Long> dao) throws SQLException {
		QueryBuilder<RecentMailboxSearch, Long> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("search_text", getParams().getSearchText());
		RecentMailboxSearch search = queryBuilder.queryForFirst();
		if (search != null) {
			search.setSearchType(getParams().getSearchType());
			search.setSearchDate(getParams().getSearchDate());
			int result = dao.update(search);
			// Updating does not prune, because the row count has not grown.
			return new AsyncDbHandler.CommonResponse<>(result);
		}
		int createdItem = dao.create(getParams());
		deleteOldSearches(dao);
		return new AsyncDbHandler.CommonResponse<>(createdItem);
	}

	// keeps only the 10 most recent searches
	private void deleteOldSearches(Dao<RecentMailboxSearch, Long> dao) throws SQLException {
		List<RecentMailboxSearch> searches = dao.queryBuilder()
				.orderBy("search_date", false)
				.limit(10L)
				.query();
		DeleteBuilder<RecentMailboxSearch, Long> deleteBuilder = dao.deleteBuilder();
		List<Long> dates = new ArrayList<>();
		for (RecentMailboxSearch search : searches) {
			dates.add(search.getSearchDate());
		}
		deleteBuilder.where().notIn("search_date", dates);
		deleteBuilder.delete();
	}
}
