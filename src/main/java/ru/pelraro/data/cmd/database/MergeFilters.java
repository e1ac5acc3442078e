/*
 * Merges a chunk of mail filters for one account into the Filter table and keeps each filter's
 * conditions in the FilterCondition table in step. The delegate built in createDelegate compares
 * against all of the account's filters by ascending _id, deletes stored filters outside the
 * chunk's id range, and on insert or update writes the filter and then its conditions. An updated
 * filter keeps the stored generated id, which is also the key its conditions are found by when
 * they are replaced.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.DbMergerDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "MergeFilters")
public class MergeFilters extends MergeChunkToDb<MergeChunkToDb.Params<Filter>, Filter, Integer> {

    private static final Log log = Log.getLog(MergeFilters.class);

    public MergeFilters(Context context, Params<Filter> params) {
        super(context, Filter.class, params);
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<?, Filter> createDelegate(Dao<Filter, Integer> dao) {
        return new DbMergerDelegate<String, Filter, Integer>(dao) {

            @Override
            protected PreparedQuery<Filter> buildQuery(QueryBuilder<Filter, Integer> queryBuilder, Filter first, Filter last, List<Filter> items) throws SQLException {
                // The comparison set is every filter of the account in ascending _id order; the
                // first, last and items arguments do not narrow it.
                return queryBuilder.orderBy("_id", true).where().eq("account", ((MergeChunkToDb.Params<?>) getParams()).getAccount()).prepare();
            }

            @Override
            public int removeTopEntities(Filter firstElement) {
                int cnt = 0;
                try {
                    // A null first element leaves the chunk unbounded above, so every filter of
                    // the account is deleted.
                    if (firstElement == null) {
                      cnt = deleteAllForAccount();
                    } else {
                        // Deletes the account's filters whose _id is at most the first element's
                        // id and not equal to it, so the first element stays; e.g. with first id
                        // 5, stored ids 3, 4 and 5 lose 3 and 4.
                        cnt = getDao().delete(getDao().queryBuilder().orderBy("_id", true).where().eq("account", ((MergeChunkToDb.Params<?>) getParams()).getAccount()).and().le("_id", firstElement.getId()).and().ne("_id", firstElement.getId()).query());
                    }
                } catch (SQLException e) {
                    log.e("Removing top elements error", e);
                }

                log.d(cnt + " items removed before chunk");
                // removed is inherited from the delegate base and grows on both removal paths.
                removed += cnt;
                return cnt;
            }

            private int deleteAllForAccount() {
                int cnt = 0;
                try {
                    // Loads every filter of the account, then passes that list to delete and
                    // returns the number of rows removed.
                    cnt = getDao().delete(getDao().queryForEq("account", ((MergeChunkToDb.Params<?>) getParams()).getAccount()));
                } catch (SQLException e) {
                    log.e("Removing elements error", e);
                }
                return cnt;
            }

            @Override
            public int removeBottomEntities(Filter lastElement) {
                int cnt = 0;
                try {
                    if (lastElement == null) {
                        cnt = deleteAllForAccount();
                    } else {
                        // Deletes the account's filters whose _id is greater than the last
                        // element's id; e.g. last id 7 with stored ids 7, 8 and 9 removes 8 and 9.
                        cnt = getDao().delete(getDao().queryBuilder().orderBy("_id", true).where().eq("account", ((MergeChunkToDb.Params<?>) getParams()).getAccount()).and().gt("_id", lastElement.getId()).and().ne("_id", lastElement.getId()).query());
                    }
                } catch (SQLException e) {
                    log.e("Removing bottom elements error", e);
                }
                log.d(cnt + " items removed after chunk");
                removed += cnt;
                return cnt;
            }

            @Override
            public void onItemUpdated(Filter newElement, Filter oldElement, int sortIndex) {
                // The stored generated id is copied first so the base update keeps the row's key
                // and replaceConditions finds the conditions linked through filter_id.
                newElement.setGeneratedId(oldElement.getGeneratedId());
                super.onItemUpdated(newElement, oldElement, sortIndex);
                try {
                    // Conditions are replaced wholesale; an error here is logged and does not stop
                    // the merge.
                    replaceConditions(newElement);
                } catch (SQLException e) {
                    log.e("Updating filter condition error", e);
                }
            }

            @Override
            public void mapFrom(Filter src, Filter dst) {
                // Copies the fields the merge carries from a downloaded filter onto a stored one;
                // the generated id is not among them.
                dst.setAccountName(src.getAccountName());
                dst.setId(src.getId());
                dst.setDestFolder(src.getDestFolder());
                dst.setMarkRead(src.isRead());
                dst.setEnabled(src.isEnabled());
                dst.setDestFolderName(src.getDestFolderName());
                dst.setConditions(src.getConditions());
                dst.setOrderIndex(src.getOrderIndex());
            }

            @Override
            public void onItemInserted(Filter item, int sortIndex) {
                try {
                    // createOrUpdate inserts or overwrites by the DAO's id before the conditions
                    // are written; unlike updates, a failure here aborts the merge with
                    // IllegalStateException.
                    getDao().createOrUpdate(item);
                    saveConditions(item);
                    // Counted only after both the filter and its conditions were written.
                    added++;
                } catch (SQLException e) {
                    throw new IllegalStateException("Can't update element", e);
                }
            }

            @Override
            public ContentMerger.Range getRangeType() {
                return ContentMerger.Range.ENTITY;
            }
        };
    }

    private void saveConditions(Filter item) throws SQLException {
        Dao<FilterCondition, ?> dao = getDao(FilterCondition.class);
        // Each condition from getFrom is created or updated in turn; an exception stops the loop
        // and propagates to the caller.
        for (FilterCondition condition : item.getFrom()) {
            dao.createOrUpdate(condition);
        }
    }

    private void replaceConditions(Filter item) throws SQLException {
        // Deleting first keeps conditions dropped from the downloaded filter from lingering.
        deleteConditions(item);
        saveConditions(item);
    }

    private void deleteConditions(Filter item) throws SQLException {
        Dao<FilterCondition, ?> dao = getDao(FilterCondition.class);
        DeleteBuilder<FilterCondition, ?> builder = dao.deleteBuilder();
        // Conditions are matched by the filter's generated id, so it has to be set before this
        // runs.
        builder.where().eq("filter_id", item.getGeneratedId());
        builder.delete();
    }
}
