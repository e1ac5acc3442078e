/*
 * Reads recent searches from the database, newest first by search_date and at most ten, and keeps
 * only those whose text starts with the prefix when one is given.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.RecentMailboxSearch;

public class SelectRecentSearchesCommand extends DatabaseCommandBase<String, RecentMailboxSearch, Integer> {
	public SelectRecentSearchesCommand(Context context, String prefix) {
		super(context, RecentMailboxSearch.class, prefix);
	}

	@Override
	public AsyncDbHandler.CommonResponse<RecentMailboxSearch, Integer> execute(Dao<RecentMailboxSearch, Integer> dao)
			throws SQLException {
		List<RecentMailboxSearch> searchList = dao.queryBuilder()
				.orderBy("search_date", false).limit(10).query();
		// Filtering happens after the ten-row limit, so a prefix can return fewer than ten rows
		// even when older matches exist; a null or empty prefix skips filtering.
		if (!TextUtils.isEmpty(getParams())) {
			return new AsyncDbHandler.CommonResponse<>(filterByPrefix(searchList));
		} else {
			return new AsyncDbHandler.CommonResponse<>(searchList);
		}
	}

	private List<RecentMailboxSearch> filterByPrefix(List<RecentMailboxSearch> search) {
		List<RecentMailboxSearch> result = new ArrayList<>();
		for (RecentMailboxSearch s : search) {
			// startsWith is case-sensitive, so the prefix ab does not match Abc.
			if (s.getSearchText().startsWith(getParams())) {
				result.add(s);
			}
		}
		return result;
	}
}
