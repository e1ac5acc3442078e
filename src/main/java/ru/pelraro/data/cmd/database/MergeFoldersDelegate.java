/*
 * Applies a folder chunk to the stored folders of one account. The comparison set is every stored
 * folder of the account by ascending _id; folders before the chunk's first id or after its last id
 * are deleted, and a null bound deletes all of the account's folders. When endMerge sees added or
 * removed rows, it sets the account's settings_synced column to false. The account is read from
 * the owning MergeFolders command's params on each call.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.DbMergerDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MailboxFolderIntegerDbMergerDelegate", logLevel = Level.I)
class MergeFoldersDelegate extends DbMergerDelegate<Long, MailBoxFolder, Integer> {

	private static final Log log = Log.getLog(MergeFoldersDelegate.class);

	private final Dao<MailboxProfile, String> accountDao;
	/**
	 * The owning command, used to read the account from its params.
	 */
	private MergeFolders folders;
	public MergeFoldersDelegate(MergeFolders folders, Dao<MailBoxFolder, Integer> dao,
								   Dao<MailboxProfile, String> accountDao, Comparator<MailBoxFolder> comparator) {
		super(dao, comparator);
		this.folders = folders;
		this.accountDao = accountDao;
	}

	protected PreparedQuery<MailBoxFolder> buildQuery(QueryBuilder<MailBoxFolder, Integer> queryBuilder,
													  MailBoxFolder first,
													  MailBoxFolder last,
													  List<MailBoxFolder> items) throws SQLException {
		// The chunk arguments do not narrow the query; all folders of the account take part.
		return queryBuilder.orderBy("_id", true).where().eq("account", ((MergeChunkToDb.Params<?>) folders.getParams()).getAccount()).prepare();
	}

	@Override
	public int removeTopEntities(MailBoxFolder firstElement) {
		int cnt = 0;
		try {
			if (firstElement == null) {
				// With no first element, all of the account's folders are deleted.
				cnt = deleteAllForAccount();
			} else {
				String where = "account";
				String account = ((MergeChunkToDb.Params<?>) folders.getParams()).getAccount();
				// The upper bound here is the first element's id. Rows are compared
				// by _id against that id.
				cnt = getDao().delete(getDao().queryBuilder().orderBy("_id", true).where().eq(where,
						account).and().le("_id",
						firstElement
								.getId()).and()
						.ne("_id",
								firstElement
										.getId())
								.query());
			}
		} catch (SQLException e) {
			// A failed delete is printed and counted as zero.
			e.printStackTrace();
		}
		log.d(cnt + " items removed before chunk");
		removed += cnt;
		return cnt;
	}

	private int deleteAllForAccount() {
		try {
			// Loads the account's folders, then deletes that list; returns 0 when either step
			// throws.
			return getDao().delete(getDao().queryForEq("account", ((MergeChunkToDb.Params<?>) folders.getParams()).getAccount()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int removeBottomEntities(MailBoxFolder lastElement) {
		int cnt = 0;
		try {
			if (lastElement == null) {
				cnt = deleteAllForAccount();
			} else {
				// Removes folders whose _id is above the last element's id, e.g. last id 12 drops
				// 13 and 20 but keeps 12.
				cnt = getDao().delete(
						getDao().queryBuilder().orderBy("_id", true).where().eq("account", ((MergeChunkToDb.Params<?>) folders.getParams()).getAccount()).and().gt("_id", lastElement.getId()).and().ne("_id", lastElement.getId())
								.query());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		log.d(cnt + " items removed after chunk");
		// Both removal paths add to removed, which endMerge checks.
		removed += cnt;
		return cnt;
	}

	@Override
	public void mapFrom(MailBoxFolder src, MailBoxFolder dst) {
		MailBoxFolder.map(src, dst);
	}

	@Override
	public void endMerge() {
		super.endMerge();
		// Runs after the base endMerge and marks the account only when added or removed is
		// non-zero.
		if (added != 0 || removed != 0) {
			try {
				UpdateBuilder<MailboxProfile, String> updateBuilder = accountDao.updateBuilder();
				// The account name from params serves as the account row's _id.
				updateBuilder.updateColumnValue("settings_synced", false).where().eq("_id", ((MergeChunkToDb.Params<?>) folders.getParams()).getAccount());
				updateBuilder.update();
			} catch (SQLException e) {
				// A failure is only logged; endMerge returns normally.
				log.e("Strange things happen there", e);
			}
		}
	}

	@Override
	public ContentMerger.Range getRangeType() {
		return ContentMerger.Range.ENTITY;
	}
}
