/*
 * Merges the stored per-folder representations of one mail thread with a fresh list, as a delegate
 * that the ContentMerger calls back. beginMerge first records the folders where this thread's
 * messages carry pending local changes, and updates for representations in those folders are then
 * skipped. Stored and fresh items are both ordered by folder id, by the comparator and by the
 * queries that read stored rows. Deleting a representation also deletes the messages of the same
 * thread and folder and drops it from the in-memory thread, so the three stay in step. Inserts and
 * updates are written through the representation DAO at once, and a database failure in them is
 * rethrown as IllegalStateException.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MergeThreadReprDelegate")
public class MergeThreadReprDelegate extends ContentMerger.ContentMergerDelegate<String, MergeThreadReprDelegate.RepresentationWrapper> {
    private static final Log log = Log.getLog(MergeThreadReprDelegate.class);

    /**
     * Orders wrappers by folder id ascending, the same order as the orderBy("folder_id", true)
     * queries below, so the stored and fresh lists are walked alike; the long difference is
     * narrowed to int, e.g. folders 7 and 3 give 4, a positive result.
     */
    private static final Comparator<RepresentationWrapper> folderComparator = new Comparator<RepresentationWrapper>() {
        @Override
        public int compare(RepresentationWrapper item, RepresentationWrapper another) {
            return compareFolders(item, another);
        }

        public int compareFolders(RepresentationWrapper o1, RepresentationWrapper o2) {
            long idDiff = o1.representation.getFolderId() - o2.representation.getFolderId();
            return (int) idDiff;
        }
    };
    /**
     * Filled by beginMerge and read by onItemUpdated, which leaves representations in these
     * folders untouched. The set is only added to and never cleared, so ids from an earlier
     * beginMerge on the same instance stay in it.
     */
    private Set<Long> skippedFolderIds = new HashSet<>();

    private String accountName;
    private MailThread thread;
    private Dao<MailThreadRepresentation, Integer> representationDao;
    private Dao<MailMessage, String> messageDao;

    public MergeThreadReprDelegate(Dao<MailThreadRepresentation, Integer> representationDao, Dao<MailMessage, String> messageDao, String accountName, MailThread thread) {
        super(folderComparator);
        this.representationDao = representationDao;
        this.accountName = accountName;
        this.thread = thread;
        this.messageDao = messageDao;
    }

    @Override
    public void beginMerge(List<RepresentationWrapper> freshList) {
        super.beginMerge(freshList);
        // The groupBy on the single selected column makes each folder id appear once, and raw rows
        // come back as strings, so the first column of each row is parsed as a long. If the query
        // fails, the error is only logged and the merge goes on with whatever the set already
        // holds.
        try {
            // Folders holding messages of this thread with pending changes are excluded from merging
            GenericRawResults<String[]> folderIdQuery = messageDao.queryBuilder()
                    .groupBy("mFolder")
                    .selectColumns("mFolder")
                    .where()
                    .ne("changes", 0)
                    .and()
                    .eq("account", accountName)
                    .and()
                    .eq("mail_thread_id", thread.getId())
                    .queryRaw();
            try {
                for (String[] stringColumn : folderIdQuery) {
                    skippedFolderIds.add(Long.parseLong(stringColumn[0]));
                }
            } finally {
                // Closing in finally releases the raw results even when a parse throws
                // NumberFormatException.
                folderIdQuery.close();
            }
            if (!skippedFolderIds.isEmpty()) {
                log.d(String.format("Representations of thread %s in folders %s will not be merged", thread, skippedFolderIds));
            } else {
                log.d(String.format("Representations of thread %s will be merged with no exceptions", thread));
            }
        } catch (SQLException e) {
            log.e("Cannot select affected folder ids", e);
        }
    }

    @Override
    public ContentMerger.Range getRangeType() {
        return ContentMerger.Range.ENTITY;
    }

    @Override
    public long getTotalCount() {
        // Counts the stored representations of this thread, matched on the thread's generated id
        // rather than getId(); returns 0 when the query fails.
        try {
            return representationDao.queryBuilder().where().eq("mail_thread", thread.getGeneratedId()).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public List<RepresentationWrapper> getEntityRange(RepresentationWrapper fromItem,
                                                       RepresentationWrapper toItem,
                                                       List<RepresentationWrapper> dbList) {
        // fromItem, toItem and dbList are not used: every stored representation of the thread is
        // returned, ordered by folder id like the comparator, or an empty list on failure.
        try {
            List<MailThreadRepresentation> representations = representationDao.query(representationDao
                    .queryBuilder()
                    .orderBy("folder_id", true)
                    .where()
                    .eq("mail_thread", thread.getGeneratedId())
                    .prepare());
            List<RepresentationWrapper> result = new ArrayList<>();
            for (MailThreadRepresentation representation : representations) {
                result.add(new RepresentationWrapper(representation));
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public int removeTopEntities(RepresentationWrapper chunk) {
        // A non-null chunk deletes stored representations whose folder id is below the chunk's,
        // e.g. stored folders 2, 5 and 9 with a chunk in folder 5 delete only folder 2. A null
        // chunk deletes all of the thread's representations. The non-null branch returns directly,
        // so only the null branch reaches the log line below.
        int removed = 0;
        try {
            if (chunk != null) {
                List<MailThreadRepresentation> representations = representationDao
                        .queryBuilder()
                        .orderBy("folder_id", true)
                        .where()
                        .eq("mail_thread", thread.getGeneratedId())
                        .and()
                        .lt("folder_id", chunk.representation.getFolderId())
                        .query();
                return deleteRepresentations(representations);
            } else {
                removed = removeAllRepresentations();
            }
        } catch (SQLException e) {
            log.e(e.getMessage(), e);
        }
        log.d(removed + " items removed before chunk");
        return removed;
    }

    @Override
    public int removeBottomEntities(RepresentationWrapper chunk) {
        // Mirror of removeTopEntities: with stored folders 2, 5 and 9 and a chunk in folder 5,
        // only folder 9 is deleted; a null chunk deletes all, and again only that branch is
        // logged.
        int removed = 0;
        try {
            if (chunk != null) {
                List<MailThreadRepresentation> representations = representationDao
                        .queryBuilder()
                        .orderBy("folder_id", true)
                        .where()
                        .eq("mail_thread", thread.getGeneratedId())
                        .and()
                        .gt("folder_id", chunk.representation.getFolderId())
                        .query();
                return deleteRepresentations(representations);
            } else {
                removed = removeAllRepresentations();
            }
        } catch (SQLException e) {
            log.e(e.getMessage(), e);
        }
        log.d(removed + " items removed after chunk");
        return removed;
    }

    private int removeAllRepresentations() {
        // Selects every stored representation of the thread and deletes it through
        // deleteRepresentations; returns 0 when the selection fails.
        try {
            List<MailThreadRepresentation> representations = representationDao
                    .queryBuilder()
                    .where()
                    .eq("mail_thread", thread.getGeneratedId())
                    .query();
            return deleteRepresentations(representations);
        } catch (SQLException e) {
            log.e(e.getMessage(), e);
        }
        return 0;
    }

    private int deleteRepresentations(List<MailThreadRepresentation> representations) {
        // Deletes the rows, then the messages of each representation's thread and folder, then
        // removes the representations from the thread's in-memory collection. The in-memory
        // removal runs only if both database steps succeed; if message deletion fails, the row
        // count already obtained is still returned.
        int deletedNumber = 0;
        try {
            deletedNumber = representationDao.delete(representations);
            deleteMessagesForAll(messageDao, representations);
            thread.getMailThreadRepresentations().removeAll(representations);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deletedNumber;
    }

    public static int deleteMessagesForAll(Dao<MailMessage, ?> messageDao, List<MailThreadRepresentation> representations) throws SQLException {
        // Sums the messages deleted over all given representations; an SQLException ends the loop
        // and propagates, and deletions already made stay done.
        int removed = 0;
        for (MailThreadRepresentation representation : representations) {
            removed += deleteMessagesFor(messageDao, representation);
        }
        return removed;
    }

    public static int deleteMessagesFor(Dao<MailMessage, ?> messageDao, MailThreadRepresentation representation) throws SQLException {
        // Matches messages on the representation's mail thread id and folder, so removing a
        // representation takes the messages it stands for in that folder; rows with no thread id
        // are never matched.
        DeleteBuilder<MailMessage, ?> deleteBuilder = messageDao.deleteBuilder();
        deleteBuilder.where()
                .isNotNull("mail_thread_id")
                .and()
                .eq("mail_thread_id", representation.getMailThreadId())
                .and()
                .eq("mFolder", representation.getFolderId());
        return deleteBuilder.delete();
    }

    @Override
    public void onItemsRemoved(List<RepresentationWrapper> removed, int index) {
        // The index is not used; the removed wrappers' representations are logged and deleted as
        // one batch, together with their messages and in-memory entries.
        List<MailThreadRepresentation> representations = new ArrayList<>();
        for (RepresentationWrapper item : removed) {
            representations.add(item.representation);
            logEvent("Deleting", item.representation);
        }
        deleteRepresentations(representations);
    }

    @Override
    public void onItemInserted(RepresentationWrapper newItem, int freshListPosition) {
        super.onItemInserted(newItem, freshListPosition);
        // The new representation is bound to this thread both ways, its thread reference and the
        // thread's collection, before createOrUpdate writes it; a failure is rethrown unchecked,
        // which stops the merge.
        newItem.representation.setMailThread(thread);
        attachToThread(newItem.representation);
        try {
            logEvent("Adding", newItem.representation);
            representationDao.createOrUpdate(newItem.representation);
        } catch (SQLException e) {
            throw new IllegalStateException("Can't add element ", e);
        }
    }

    private void attachToThread(MailThreadRepresentation newRepresentation) {
        // The contains check keeps the same representation, judged by the collection's equals,
        // from being added to the thread twice.
        if (!thread.getMailThreadRepresentations().contains(newRepresentation)) {
            thread.getMailThreadRepresentations().add(newRepresentation);
        }
    }

    @Override
    public void onItemUpdated(RepresentationWrapper existingItem, RepresentationWrapper freshItem, int freshListPosition) {
        MailThreadRepresentation existingRepresentation = existingItem.representation;
        try {
            // Nothing is written when the fresh representation's folder had messages with pending
            // changes at beginMerge. Otherwise the fresh object is filled from the existing one,
            // and the fresh object is what gets written.
            if (!skippedFolderIds.contains(freshItem.representation.getFolderId())) {
                copyFields(existingRepresentation, freshItem.representation);
                // copyFields takes the display fields from existing; copyCounters then keeps
                // existing counters and folder data except where fresh's local change bits say
                // otherwise.
                copyCounters(existingRepresentation, freshItem.representation);
                representationDao.update(freshItem.representation);
                // When the representation stands for a single message, that message row, found by
                // last message id and account, is given the representation's unread and flagged
                // states so the two agree.
                if (existingRepresentation.getMessagesCount() == 1) {
                    UpdateBuilder<MailMessage, String> updateBuilder = messageDao.updateBuilder();
                    updateBuilder.where()
                            .eq("_id", existingRepresentation.getLastMessageId())
                            .and()
                            .eq("account", existingRepresentation.getMailThread().getAccountName());
                    updateBuilder.updateColumnValue("is_new", existingRepresentation.isUnread());
                    updateBuilder.updateColumnValue("is_flagged", existingRepresentation.isFlagged());
                    updateBuilder.update();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Can't update element", e);
        }
    }

    /**
     * Copies content and status fields from source to target; counters, folder id and message ids
     * are left to copyCounters.
     */
    private void copyFields(MailThreadRepresentation sourceItem, MailThreadRepresentation targetItem) {
        targetItem.setSubject(sourceItem.getSubject());
        targetItem.setSnippet(sourceItem.getSnippet());
        targetItem.setDate(sourceItem.getDate());
        targetItem.setTo(sourceItem.getTo());
        targetItem.setFrom(sourceItem.getFrom());
        targetItem.setCC(sourceItem.getCC());
        targetItem.setBCC(sourceItem.getBCC());
        targetItem.setHasAttach(sourceItem.hasAttach());
        targetItem.setForwarded(sourceItem.isForwarded());
        targetItem.setReplied(sourceItem.isReplied());
        targetItem.setTransactionCategory(sourceItem.getTransactionCategory());
        targetItem.setNewsletter(sourceItem.isNewsletter());
        targetItem.setMailPaymentsMeta(sourceItem.getMailPaymentsMeta());
    }

    private void logEvent(String event, MailThreadRepresentation representation) {
        // identityHashCode tells apart distinct objects that may be equal, giving lines such as
        // "Adding MTR@2a fldr:5, msgs:2".
        log.d(String.format("%s MTR@%x fldr:%d, msgs:%d", event, System.identityHashCode(representation), representation.getFolderId(), representation.getMessagesCount()));
    }

    /**
     * A representation in an outlaw folder is checked alone; otherwise every representation of its
     * thread is checked except others in outlaw folders, so the given one counts only if it is in
     * its thread's collection. The bitmasks are ORed and bit 1 of the result decides, e.g. masks
     * 0b01 and 0b10 give 0b11, so true.
     */
    boolean hasPendingChanges(MailThreadRepresentation representation) {
        List<MailThreadRepresentation> toAnalyze = new ArrayList<>();
        if (representation.isOutlawFolder()) {
            toAnalyze.add(representation);
        } else {
            toAnalyze.addAll(representation.getMailThread().getMailThreadRepresentations());
        }
        int changes = 0;
        for (MailThreadRepresentation next : toAnalyze) {
            if (next.isOutlawFolder() && next != representation) {
                continue;
            }
            changes = next.getLocalChangesBitmask() | changes;
        }
        return new ChangesBitmask.Builder(changes).build().isBitSet(1);
    }

    private void copyCounters(MailThreadRepresentation existingRepresentation, MailThreadRepresentation freshRepresentation) {
        // Bit 0 of fresh's own bitmask guards the unread count and bit 4 guards folder id, last
        // message id and message count; where a bit is clear the existing value wins. The flagged
        // count goes by hasPendingChanges instead. Example: a fresh mask of 0b10001 keeps fresh's
        // unread count and folder data.
        ChangesBitmask changesBitmask = new ChangesBitmask.Builder(freshRepresentation.getLocalChangesBitmask()).build();
        if (!changesBitmask.isBitSet(0)) {
            freshRepresentation.setUnreadCount(existingRepresentation.getUnreadCount());
        }
        if (!hasPendingChanges(freshRepresentation)) {
            freshRepresentation.setFlaggedCount(existingRepresentation.getFlaggedCount());
        }
        if (!changesBitmask.isBitSet(4)) {
            freshRepresentation.setFolderId(existingRepresentation.getFolderId());
            freshRepresentation.setLastMessageId(existingRepresentation.getLastMessageId());
            freshRepresentation.setMessagesCount(existingRepresentation.getMessagesCount());
        }
    }

    /**
     * Adapts a representation to the merger's Identifier. The id is rebuilt on each call from
     * account name, thread id and folder id, e.g. account "a", thread "t1" and folder 5 give
     * "a_t1_5"; setId goes to setKey, which does nothing, so the id cannot be set. equals and
     * hashCode delegate to the wrapped representation.
     */
    static class RepresentationWrapper implements Identifier<String> {
        private MailThreadRepresentation representation;

        @Override
        public String getId() {
            return buildKey();
        }

        @Override
        public void setId(String id) {
            setKey(id);
        }

        RepresentationWrapper(MailThreadRepresentation values) {
            this.representation = values;
        }

        public void setKey(String key) {
        }

        public String buildKey() {
            return representation.getMailThread().getAccountName() + "_" + representation.getMailThread().getId() + "_" + representation.getFolderId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RepresentationWrapper that = (RepresentationWrapper) o;

            if (representation != null ? !representation.equals(that.representation) : that.representation != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return representation != null ? representation.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "RepresentationWrapper{" +
                    "item=" + representation +
                    '}';
        }
    }
}
