/*
 * Merges a batch of meta threads for one account into the database, first deleting outdated rows
 * and then inserting or updating each incoming thread. execute stores the DAO in a field that the
 * other steps read, so those steps only work once execute has set it. Params builds a
 * ChunkIdsRange from the threads and the optional bounds when it is constructed; deleteOutdated
 * uses that range to choose what to remove. Reference rows tied to the meta threads are deleted
 * alongside them. The response counts deleted rows plus created or updated rows.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.entities.RawId;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MergeMetaThreads")
public class MergeMetaThreads extends DatabaseCommandBase<MergeMetaThreads.Params, MetaThread, Integer> {

    private static final Log log = Log.getLog(MergeMetaThreads.class);

    private final MailEntityReferenceRepository referenceRepository;
    /**
     * Set at the start of execute and read through getDao; null before execute runs.
     */
    private Dao<MetaThread, Integer> dao;

    public MergeMetaThreads(Context context, Params params, ReferenceRepoFactory referenceRepoFactory) {
        super(context, MetaThread.class, params);
        referenceRepository = referenceRepoFactory.createRepository(getDatabaseDaoProvider());
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> execute(Dao<MetaThread, Integer> dao) throws SQLException {
        this.dao = dao;
        // Deletion runs before merging, so in reload mode the account is emptied first and the
        // incoming threads are then all created fresh.
        int deleted = deleteOutdated();
        int updated = mergeThreads();
        return new AsyncDbHandler.CommonResponse<>(deleted + updated);
    }

    private int deleteOutdated() throws SQLException {
        ChunkIdsRange range = getParams().getRange();
        // Mode 0 drops every meta thread of the account and its references; any other mode deletes
        // by range, or nothing if there is no range.
        boolean isReloadMode = getParams().getMode() == 0;
        if (isReloadMode) {
            DeleteBuilder<MetaThread, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq("account", getParams().getAccount());
            // References are removed by type and account before the thread rows themselves are
            // deleted.
            referenceRepository.deleteByTypeAndAccount(MailEntityType.META_THREAD, getParams().getAccount());
            return deleteBuilder.delete();
        } else if (range != null) {
            final QueryBuilder<MetaThread, Integer> queryBuilder = getDao().queryBuilder();
            final Where<MetaThread, Integer> where = queryBuilder.where();
            where.and(
                    where.eq("account", getParams().getAccount()),
                    where.or(where.le("local_last_message_id", range.getFrom()).and().ne("local_last_message_id", ""), where.le("server_last_message_id", range.getFrom())));
            List<MetaThread> outrangedMetaThreads = queryBuilder.query();
            // References are deleted per thread before the rows, while the loaded objects are
            // still at hand.
            for (MetaThread metaThread : outrangedMetaThreads) {
                referenceRepository.deleteByMetaThread(metaThread);
            }
            return getDao().delete(outrangedMetaThreads);
        } else return 0;
    }

    private int mergeThreads() throws SQLException {
        int count = 0;
        for (MetaThread metaThreadItem : getParams().getThreads()) {
            // An existing row is matched by folder id and account only, so two incoming threads
            // with the same folder id hit the same row: the first creates it and the second
            // overwrites it.
            PreparedQuery<MetaThread> selectQuery = getDao().queryBuilder().where().eq("folder_id", metaThreadItem.getFolderId()).and().eq("account", getParams().getAccount()).prepare();
            referenceRepository.findByMetaThread(metaThreadItem);
            count += createOrUpdate(getDao(), metaThreadItem, selectQuery);
        }
        log.d("Updated " + count + " meta threads");
        return count;
    }

    /**
     * Looks up the first row matching selectQuery; if none exists the object is inserted,
     * otherwise it takes the existing row's id so that update replaces that row in place. Returns
     * the affected row count from create or update, normally 1.
     */
    private <T extends RawId<ID>, ID> int createOrUpdate(Dao<T, ID> dao, T obj, PreparedQuery<T> selectQuery) throws SQLException {
        T existing = dao.queryForFirst(selectQuery);
        if (existing == null) {
            return dao.create(obj);
        } else {
            obj.setGeneratedId(dao.extractId(existing));
            return dao.update(obj);
        }
    }

    private Dao<MetaThread, Integer> getDao() {
        return dao;
    }

    public static class Params {
        @Nullable
        private final ChunkIdsRange range;
        private final List<MetaThread> threads;
        private final String account;
        private final int mode;

        public Params(List<MetaThread> threads, String account, @Nullable String from, @Nullable String to, int mode) {
            this.threads = threads;
            this.account = account;
            this.mode = mode;
            // The range is computed once here from the threads and bounds, so changing the thread
            // list later does not change it.
            range = new RangeBuilder(threads, from, to).buildRange();
        }

        public int getMode() {
            return mode;
        }

        @Nullable
        public ChunkIdsRange getRange() {
            return range;
        }

        public String getAccount() {
            return account;
        }

        public List<MetaThread> getThreads() {
            return threads;
        }
    }

    private static class RangeBuilder {

        private final List<MetaThread> threads;
        private final String firstId;
        private final String lastId;

        public RangeBuilder(List<MetaThread> threads, String firstId, String lastId) {
            this.threads = threads;
            this.firstId = firstId;
            this.lastId = lastId;
        }

        /**
         * With no threads, both bounds are needed or the result is null; with threads but a
         * missing bound, the range spans the first and last thread; otherwise it is the overlap of
         * the two.
         */
        @Nullable
        public ChunkIdsRange buildRange() {
            if (threads.isEmpty()) {
                return rangeFromBounds();
            } else if (hasMissingBound()) {
                return rangeFromEnds();
            } else {
                return rangeOverlap();
            }
        }

        @Nullable
        private ChunkIdsRange rangeFromBounds() {
            return hasMissingBound() ? null : new ChunkIdsRange(firstId, lastId);
        }

        private ChunkIdsRange rangeFromEnds() {
            return new ChunkIdsRange(getFirstMessageId(), getLastMessageId());
        }

        private ChunkIdsRange rangeOverlap() {
            // Takes the larger start and the smaller end by string order; e.g. thread ends "b5"
            // and "a1" with bounds "b3" and "a4" give from "b5" and to "a1".
            String rangeFrom = getFirstMessageId().compareTo(firstId) > 0 ? getFirstMessageId() : firstId;
            String rangeTo = getLastMessageId().compareTo(lastId) < 0 ? getLastMessageId() : lastId;
            return new ChunkIdsRange(rangeFrom, rangeTo);
        }

        private boolean hasMissingBound() {
            return firstId == null || lastId == null;
        }

        private String getFirstMessageId() {
            // The range ends come from the last message ids of the first and last thread in list
            // order, so the list order decides the range.
            return threads.get(0).getLastMessageId();
        }

        private String getLastMessageId() {
            return threads.get(threads.size() - 1).getLastMessageId();
        }
    }

    private static class ChunkIdsRange {
        private String from;
        private String to;

        public ChunkIdsRange(String from, String to) {
            this.from = from;
            this.to = to;
        }

        public String getFrom() {
            return from;
        }
    }
}
