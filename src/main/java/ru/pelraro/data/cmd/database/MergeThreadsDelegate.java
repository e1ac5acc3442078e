/*
 * Keeps the stored mail threads of one account in step with a freshly loaded list of threads for
 * one folder, acting as the database side of a generic merger. A thread's id for ordering and
 * ranges is the id of its last message in that folder, and ThreadsComparator orders threads newest
 * first by that string. Inserts and updates write the thread row and then run a nested
 * ContentMerger with MergeThreadReprDelegate over its per-folder representations. Every removal
 * first deletes this folder's representations, with their messages, and then drops account threads
 * that no representation refers to. Threads updated during a merge are remembered so the merger
 * can skip them later.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.DbMergerDelegate;
import ru.pelraro.util.log.Log;

public class MergeThreadsDelegate extends DbMergerDelegate<String, MailThread, Integer> {

    private static final Log log5 = Log.getLog(MergeThreadsDelegate.class);

    private Dao<MailThreadRepresentation, Integer> representationDao;

    private Dao<MailMessage, String> messageDao;

    private String account;

    private long folderId;

    /**
     * Upper and lower bound ids of the loaded chunk; when both are set the merger works by id
     * range, otherwise by entity range (see getRangeType).
     */
    private final String chunkTop;

    private final String chunkBottom;

    /**
     * Database ids of threads handled by onItemUpdated; only ever appended to, so isSkippable
     * keeps skipping them for as long as this delegate is used.
     */
    private List<String> processedIds;

    public MergeThreadsDelegate(Dao<MailThread, Integer> dao, Dao<MailThreadRepresentation, Integer> representationDao,
                                Dao<MailMessage, String> messageDao, String account, long folderId,
                                String chunkTop, String chunkBottom) {
        // The comparator needs the folder id because ordering uses each thread's last message id
        // within this folder.
        super(dao, new ThreadsComparator(folderId));
        this.representationDao = representationDao;
        this.messageDao = messageDao;
        this.account = account;
        this.folderId = folderId;
        this.chunkTop = chunkTop;
        this.chunkBottom = chunkBottom;
        processedIds = new ArrayList<>();
    }

    @Override
    public long getTotalCount() {
        try {
            QueryBuilder<MailThread, Integer> threadIdsQuery = accountThreadIdsQuery();
            // Counts representation rows in this folder whose thread belongs to the account,
            // rather than counting thread rows.
            return representationDao.queryBuilder().
                    where().in("mail_thread", threadIdsQuery).and().eq("folder_id", folderId).
                    countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            // On a query failure the base class count is used instead of failing the merge.
            return super.getTotalCount();
        }
    }

    @Override
    protected PreparedQuery<MailThread> buildQuery(QueryBuilder<MailThread, Integer> qb, MailThread from,
                                                          MailThread to, List<MailThread> elements) throws SQLException {
        // The bounds are the last-message ids of from and to, so from is the top (larger id) and
        // to is the bottom. The thread query is joined to the grouped representation query and
        // limited to the account.
        QueryBuilder<MailThreadRepresentation, Integer> query
                = buildRangeQuery(from.getLastMessageId(folderId), to.getLastMessageId(folderId));
        return qb.join(query).where().eq("account", account).prepare();
    }

    @Override
    public void onItemInserted(MailThread element, int index) {
        try {
            // The row is created before its representations are merged, since mergeRepresentations
            // ends by refreshing this row.
            getDao().create(element);
            mergeRepresentations(element.getMailThreadRepresentations(), element);
            // added comes from the base class and counts only inserts that succeeded here.
            ++added;

        } catch (SQLException e) {
            String message = "unable to insert " + element + ", element.getSyncInfoId ==" + element.getId() + ",account = "
                    + element.getAccountName();
            log5.v( message , e);
            e.printStackTrace();

            // If a row with the same id and account already exists, the failed insert falls back
            // to an update of that row; otherwise the element is only logged.
            if (existsInDb(element)) {
                mergeExisting(element, index);
            }
        }
    }

    @Override
    public ContentMerger.Range getRangeType() {
        // Example: chunkTop "0009" and chunkBottom "0003" give ID; if either is null the merger
        // works with thread entities instead.
        if (chunkBottom != null && chunkTop != null) {
            return ContentMerger.Range.ID;
        }
        return ContentMerger.Range.ENTITY;
    }

    @Override
    public int removeTop(String topId) {
        try {
            // Deletes this folder's representations of account threads whose last id is strictly
            // greater than topId, then deletes threads left with no representation. The returned
            // count is orphan threads deleted, not representations.
            deleteRepresentations(folderThreadsWhere().and().gt("last", topId).query());
            return deleteOrphanThreads();
        } catch (SQLException e) {
            log5.e("Failed to remove top by id " + topId + "mChunkTop = " + chunkTop, e);
            // Errors are logged and reported as zero removals.
            return 0;
        }
    }

    @Override
    public int removeBottom(String bottomId) {
        try {
            deleteRepresentations(folderThreadsWhere().and().lt("last", bottomId).query());
            return deleteOrphanThreads();
        } catch (SQLException e) {
            log5.e("Failed to remove bottom by id " + bottomId + "mChunkBottom = " + chunkBottom, e);
            return 0;
        }
    }

    /**
     * Messages of the representations are deleted before the representation rows; the result adds
     * both counts, though the callers here ignore it.
     */
    private int deleteRepresentations(List<MailThreadRepresentation> representationToRemove) throws SQLException {
        int deleted = MergeThreadReprDelegate.deleteMessagesForAll(messageDao, representationToRemove);
        return deleted + representationDao.delete(representationToRemove);
    }

    @Override
    public int removeMiddle(String lastId, String firstIdInclusive, boolean lastInclusive) {
        try {
            // The lower bound is always inclusive, and the upper bound is inclusive only when
            // lastInclusive is set. Example: firstIdInclusive "0003", lastId "0007" and
            // lastInclusive false remove "0003" through "0006" and keep "0007".
            Where<MailThreadRepresentation, Integer> whereClause
                    = folderThreadsWhere().and().ge("last", firstIdInclusive);
            if (lastInclusive) {
                whereClause.and().le("last", lastId);
            } else {
                whereClause.and().lt("last", lastId);
            }

            deleteRepresentations(whereClause.query());
            return deleteOrphanThreads();
        } catch (SQLException e) {
            log5.e("Failed to remove delta", e);
            return 0;
        }
    }

    @Override
    public String getIdOf(MailThread element) {
        // The id the merger compares and uses for ranges is the thread's last message id in this
        // folder, not its database id.
        return element.getLastMessageId(folderId);
    }

    @Override
    public List<MailThread> getIdRange(String topId, String bottomId) {
        try {
            // Loads the account's threads that have a representation in this folder with last
            // between bottomId and topId, both inclusive.
            QueryBuilder<MailThreadRepresentation, Integer> query = buildRangeQuery(topId, bottomId);
            return getDao().queryBuilder().
                    join(query).where().eq("account", account).
                    query();
        } catch (SQLException e) {
            log5.e("Failed to load corresponding range", e);
            // A failed query yields an empty range.
            return Collections.emptyList();
        }
    }

    @Override
    public String getFirstId() {
        return chunkTop;
    }

    @Override
    public String getLastId() {
        return chunkBottom;
    }

    @Override
    public void onItemUpdated(MailThread old, MailThread newThread, int position) {
        // The base update runs first; then the old thread's representations are merged under
        // newThread, which is refreshed from the database at the end.
        super.onItemUpdated(old, newThread, position);
        mergeRepresentations(old.getMailThreadRepresentations(), newThread);
        // From now on isSkippable returns true for this thread.
        processedIds.add(newThread.getId());
    }

    @Override
    public void mapFrom(MailThread old, MailThread newThread) {
        // Carries over the stored row's id, account and locally kept fields, so updating newThread
        // writes them back unchanged.
        copyLastModified(old, newThread);
        newThread.setAccountName(old.getAccountName());
        newThread.setId(old.getId());
        newThread.setPriority(old.getPriority());
        newThread.setMessagesCount(old.getMessagesCount());
        newThread.setSnoozeDate(old.getSnoozeDate());
    }

    @Override
    public boolean isSkippable(MailThread mailThread) {
        return processedIds.contains(mailThread.getId());
    }

    public void copyLastModified(MailThread old, MailThread newThread) {
        // A stored last-modified value of 1 is not copied, and newThread keeps its own value.
        if (old.getLastModified() != 1L) {
            newThread.setLastModified(old.getLastModified());
        }
    }

    private void mergeExisting(MailThread element, int index) {
        try {
            // Looks up the stored row by _id and account. When it is found, the row goes through
            // onItemUpdated, which also marks the id as processed.
            MailThread existing = getDao().queryBuilder().
                    where().eq("_id", element.getId()).
                    and().eq("account", account).
                    queryForFirst();
            if (existing != null) {
                onItemUpdated(element, existing, index);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemsRemoved(List<MailThread> mailThreads, int position) {
        // Only this folder's representations of the removed threads are deleted; a thread itself
        // goes only when no representation in any folder is left.
        List<String> ids = new ArrayList<>();
        for (MailThread mailThread : mailThreads) {
            ids.add(mailThread.getId());
        }
        try {
            QueryBuilder<MailThread, Integer> threadIdsQuery = threadIdsQuery(ids);
            List<MailThreadRepresentation> toDelete = representationDao.queryBuilder().where().eq("folder_id", folderId).and()
                    .in("mail_thread", threadIdsQuery).query();
            deleteRepresentations(toDelete);
            deleteOrphanThreads();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean existsInDb(MailThread thread) {
        try {
            List<MailThread> threads = getDao().queryBuilder().
                    where().eq("_id", thread.getId()).
                    and().eq("account", account).query();
            // Any SQLException is printed and reported as not existing.
            return threads.size() != 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Where<MailThreadRepresentation, Integer> folderThreadsWhere() throws SQLException {
        // Shared base condition for removals: representations in this folder that belong to
        // threads of this account. Callers append last-id bounds with and().
        return representationDao.queryBuilder().
                where().eq("folder_id", folderId).and().
                in("mail_thread", accountThreadIdsQuery());
    }

    @Override
    public int removeTopEntities(MailThread from) {
        try {
            Where<MailThreadRepresentation, Integer> whereQuery = folderThreadsWhere();
            // A null from removes every representation of the account in this folder, not just the
            // top part.
            if (from != null) {
                whereQuery.and().gt("last", from.getLastMessageId(folderId));
            }
            deleteRepresentations(whereQuery.query());
            return deleteOrphanThreads();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int removeBottomEntities(MailThread from) {
        try {
            Where<MailThreadRepresentation, Integer> whereQuery = folderThreadsWhere();
            // A null from clears the whole folder for the account; otherwise only representations
            // whose last is below from's last id are removed.
            if (from != null) {
                whereQuery.and().lt("last", from.getLastMessageId(folderId));
            }
            deleteRepresentations(whereQuery.query());
            return deleteOrphanThreads();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private QueryBuilder<MailThreadRepresentation, Integer> buildRangeQuery(String topId,
                                                                            String bottomId) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> qb = representationDao.queryBuilder();
        // The where filter runs before grouping, and each thread then matches once with its
        // MAX(last), newest first. Example: topId "0009" and bottomId "0003", with representations
        // "0002" and "0005", give "0005", because "0002" is filtered out.
        qb.orderBy("last", false).groupBy("mail_thread").selectRaw("MAX(last), mail_thread").
                where().eq("folder_id", folderId).
                and().le("last", topId).
                and().ge("last", bottomId);
        return qb;
    }

    private QueryBuilder<MailThread, Integer> accountThreadIdsQuery() throws SQLException {
        QueryBuilder<MailThread, Integer> threadQuery = getDao().queryBuilder();
        // Subquery of the account's thread ids, used with in() against the representation's
        // mail_thread column.
        threadQuery.selectColumns("id").where().eq("account", account);
        return threadQuery;
    }

    private QueryBuilder<MailThread, Integer> threadIdsQuery(List<String> ids) throws SQLException {
        QueryBuilder<MailThread, Integer> threadQuery = getDao().queryBuilder();
        // The same subquery, narrowed to the given _id values.
        threadQuery.selectColumns("id").where().in("_id", ids).and().eq("account", account);
        return threadQuery;
    }

    // matches threads that no representation refers to any more
    static final String notLinkedCondition = String.format(
            "NOT (SELECT COUNT(*) FROM %s WHERE %s.%s = %s.%s)",
            "mail_thread_representation",
            "mail_thread", "id",
            "mail_thread_representation", "mail_thread");

    private int deleteOrphanThreads() throws SQLException {
        // Deletes the account's threads for which the raw condition finds no representation row in
        // any folder, and returns the number deleted.
        DeleteBuilder<MailThread, Integer> deleteIds = getDao().deleteBuilder();
        deleteIds.where().eq("account", account).and().raw(notLinkedCondition);
        PreparedDelete<MailThread> delete = deleteIds.prepare();
        return getDao().delete(delete);
    }

    private void mergeRepresentations(Collection<MailThreadRepresentation> mailThreadRepresentations,
                                      MailThread parent) {
        // Each representation is wrapped, and the list is sorted with the nested delegate's own
        // comparator, so the merge gets its input in the order that delegate compares by.
        List<MergeThreadReprDelegate.RepresentationWrapper> mappedRepresentations = new ArrayList<>();
        for (MailThreadRepresentation mailThreadRepresentation : mailThreadRepresentations) {
            mappedRepresentations.add(new MergeThreadReprDelegate.RepresentationWrapper(mailThreadRepresentation));
        }
        MergeThreadReprDelegate delegate = new MergeThreadReprDelegate(representationDao, messageDao, account, parent);
        ContentMerger<String, MergeThreadReprDelegate.RepresentationWrapper> merger
                = new ContentMerger<>(true, true, delegate);
        Collections.sort(mappedRepresentations, delegate.getComparator());
        merger.merge(mappedRepresentations);

        try {
            // parent is refreshed to reflect the rows the nested merge wrote. A failure is
            // rethrown unchecked, unlike the failures logged elsewhere in this class.
            getDao().refresh(parent);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot refresh thread after MTR's merge", e);
        }
    }

    @Override
    public List<MailThread> getEntityRange(MailThread from, MailThread to, List<MailThread> elements) {
        return super.getEntityRange(from, to, elements);
    }

    /**
     * Orders threads newest first by their last message id in one folder, compared as strings.
     * Example: "0007" comes before "0003", and "9" comes before "10", since the ids are not
     * compared as numbers.
     */
    public static class ThreadsComparator implements Serializable, Comparator<MailThread> {
        private long mFolderId;

        public ThreadsComparator(long folderId) {
            mFolderId = folderId;
        }

        @Override
        public int compare(MailThread o1, MailThread o2) {
            return o2.getLastMessageId(mFolderId).compareTo(o1.getLastMessageId(mFolderId));
        }
    }
}
