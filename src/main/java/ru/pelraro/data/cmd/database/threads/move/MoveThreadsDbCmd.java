/*
 * Moves a set of mail threads of one account from a source folder to a target folder in the local
 * database, and records an undo snapshot of each table before writing to it. execute splits the
 * source folder's thread representations into plain moves, where the row just gets the target
 * folder id, and conflicts, where the thread already has a representation in the target folder.
 * For each conflict one row is kept, the counters and change payload of the other row are merged
 * into it, the other row is deleted and the kept row is pointed at the target folder. Messages are
 * then moved. When updateChanges is set, the source folder is marked unsynced, change flags and
 * payloads are written, and folder counters, account counters and meta threads are refreshed.
 */
package ru.pelraro.data.cmd.database.threads.move;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.data.cmd.database.BaseThreadsDbCmd;
import ru.pelraro.data.cmd.database.MailEntityReferenceRepository;
import ru.pelraro.data.cmd.database.MetaThreadUpdater;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.CountersChangesDigest;
import ru.pelraro.logic.content.MailEntityContainerType;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.util.ReferenceRepoFactory;

/**
 * Database command that carries out the move described by its Params; each addUndoInfo call adds a
 * snapshot to its undo holder, which is returned together with the count.
 */
public class MoveThreadsDbCmd extends BaseThreadsDbCmd<MoveThreadsDbCmd.Params> {

    /**
     * Built from the factory in the constructor over this command's DAO provider; used to look up
     * the folder reference of each moved thread and to repoint those references.
     */
    private final MailEntityReferenceRepository referenceRepository;

    public MoveThreadsDbCmd(Context context, Params params, ReferenceRepoFactory referenceRepoFactory) {
        super(context, params);
        referenceRepository = referenceRepoFactory.createRepository(getDatabaseDaoProvider());
    }

    /**
     * Returns zero without touching anything when source and target are the same folder. Otherwise
     * snapshots are recorded before any write, source rows are classified in one pass, and the
     * writes follow in a fixed order: plain moves, conflicts the source won, conflicts the target
     * won, then messages, and counter refreshes last.
     */
    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> execute(Dao<MailThreadRepresentation, Integer> representationDao) throws SQLException {
        if (getParams().sourceFolderId == getParams().targetFolderId) {
            return new AsyncDbHandler.CommonResponse<>(0);
        }
        int count = 0;
        // Runs before the representation snapshots are taken; its count of updated folder rows
        // becomes part of the result.
        if (getParams().updateChanges) {
            count += markFoldersUnsynced();
        }
        // Both queries select this account's given threads, one limited to the source folder and
        // one to the target folder; the source rows are iterated, while the target rows are loaded
        // into a list for lookup by thread id.
        QueryBuilder<MailThreadRepresentation, Integer> sourceThreadsBuilder = buildRepresentationsQuery(getParams().sourceFolderId, buildThreadsQuery(getParams().account, getParams().threadIds));
        addUndoInfo("mail_thread_representation", MailThreadRepresentation.class, sourceThreadsBuilder);
        CloseableIterator<MailThreadRepresentation> sourceThreadRepresentations = sourceThreadsBuilder.iterator();

        QueryBuilder<MailThreadRepresentation, Integer> targetThreadRepresentationsBuilder = buildRepresentationsQuery(getParams().targetFolderId, buildThreadsQuery(getParams().account, getParams().threadIds));
        addUndoInfo("mail_thread_representation", MailThreadRepresentation.class, targetThreadRepresentationsBuilder);
        List<MailThreadRepresentation> targetThreadRepresentations = targetThreadRepresentationsBuilder.query();

        // The thread rows are snapshotted as well, before any write.
        addUndoInfo("mail_thread", MailThread.class, buildThreadsQuery(getParams().account, getParams().threadIds));

        // The digest collects per-thread counter transfers from the source folder to the target
        // folder; it is applied only when updateChanges is set.
        CountersChangesDigest digest = new CountersChangesDigest();
        List<Integer> sourceThreadRepresentationIds = new ArrayList<>();
        List<MailEntityReference> sourceMailEntityReferences = new ArrayList<>();
        List<ConflictResolvingResult> winnerConflicts = new ArrayList<>();
        List<ConflictResolvingResult> loserConflicts = new ArrayList<>();
        MetaThreadUpdater metaUpdater = new MetaThreadUpdater(new DbCommandDaoProvider(),
                getParams().account, getParams().targetFolderId, getContext());
        while (sourceThreadRepresentations.hasNext()) {
            MailThreadRepresentation currentRepresentation = sourceThreadRepresentations.next();
            // A conflict exists when the target folder already holds a representation of the same
            // thread; the target list is searched linearly for each source row.
            MailThreadRepresentation conflictingRepresentation = findRepresentation(targetThreadRepresentations, currentRepresentation.getMailThread().getId());
            if (null == conflictingRepresentation) {
                // Non-conflicting rows are gathered by id so that a single UPDATE moves them all;
                // a thread without a folder reference is still moved, and only its reference
                // update is skipped.
                addToDigest(digest, currentRepresentation);
                MailEntityReference mailEntityReference = referenceRepository.queryByThread(currentRepresentation);
                if (null != mailEntityReference) {
                    sourceMailEntityReferences.add(mailEntityReference);
                }
                sourceThreadRepresentationIds.add(currentRepresentation.getId());
            } else {
                // The source row is kept when it has the greater last message id, and its folder
                // then differs from the target, so the conflict goes to the winner list. In both
                // branches the row added to the digest is the source row. Example: source "m9",
                // target "m5" gives a winner with the kept source row; source "m3" keeps the
                // target row, a loser, and the digest gets the discarded source row.
                ConflictResolvingResult resolved = resolveConflict(currentRepresentation, conflictingRepresentation);
                if (getParams().targetFolderId != resolved.kept.getFolderId()) {
                    winnerConflicts.add(resolved);
                    addToDigest(digest, resolved.kept);
                } else {
                    loserConflicts.add(resolved);
                    addToDigest(digest, resolved.discarded);
                }
            }
            // Every source row, conflicting or not, is passed to the meta updater, which writes
            // only when update() is called below.
            metaUpdater.addRepresentation(currentRepresentation);
        }

        // Plain moves run before the conflict batches; each batch is skipped when its list is
        // empty.
        if (!sourceThreadRepresentationIds.isEmpty()) {
            count += updateThreadsFolder(representationDao, sourceThreadRepresentationIds, sourceMailEntityReferences);
        }

        if (!winnerConflicts.isEmpty()) {
            count += applyWinnerConflicts(representationDao, winnerConflicts);
        }

        if (!loserConflicts.isEmpty()) {
            count += applyLoserConflicts(representationDao, loserConflicts);
        }
        // Messages of the given threads in the source folder are moved whether or not
        // updateChanges is set.
        count += moveMessages();

        // Folder counters are adjusted from the digest, then account counters are refreshed, then
        // meta threads are written, all only when change tracking is on.
        if (getParams().updateChanges) {
            applyFolderChanges(digest, getParams().account);
            refreshAccountCounters(getParams().account);
            metaUpdater.update();
        }

        return new AsyncDbHandler.CommonResponse<>(count, getUndoHolder());
    }

    /**
     * Snapshots the source folder row of this account and then sets its is_synced to false;
     * returns the number of folder rows updated.
     */
    private int markFoldersUnsynced() throws SQLException {
        Where<MailBoxFolder, String> whereUpdateFirst;
        Dao<MailBoxFolder, String> daoF = getDao(MailBoxFolder.class);
        //Select source folder for update
        QueryBuilder<MailBoxFolder, String> builderFolder = daoF.queryBuilder();
        whereUpdateFirst = builderFolder.where()
                .eq("account", getParams().account).and()
                .in("_id", getParams().sourceFolderId);
        addUndoInfo("folder", MailBoxFolder.class, builderFolder);
        //Mark it as not synced
        UpdateBuilder<MailBoxFolder, String> folderUpdateBuilder = daoF.updateBuilder();
        // The update reuses the where clause built on the query builder, so the snapshot and the
        // update cover the same rows.
        folderUpdateBuilder.setWhere(whereUpdateFirst);
        folderUpdateBuilder.updateColumnValue("is_synced", false);
        return folderUpdateBuilder.update();
    }

    /**
     * Moves all non-conflicting source rows to the target folder in one UPDATE by id and returns
     * the number of rows changed. With change tracking on, the changes column gets the
     * buildFlagExpression expression for 4, and each payload has the target id removed and the
     * source id appended: target 7, source 3 turns "7;5;" into "5;3;".
     */
    private int updateThreadsFolder(Dao<MailThreadRepresentation, Integer> representationDao, List<Integer> sourceThreadRepresentationIds, List<MailEntityReference> sourceMailEntityReferences) throws SQLException {
        UpdateBuilder<MailThreadRepresentation, Integer> representationUpdateBuilder = representationDao.updateBuilder();
        if (getParams().updateChanges) {
            String changesExpression = BaseThreadsAndMailsDbCmd.buildFlagExpression("changes", 4, true);
            String payloadRemoveExpression = buildPayloadRemoveExpression("changes_payload", getParams().targetFolderId, getParams().sourceFolderId);
            representationUpdateBuilder.updateColumnExpression("changes", changesExpression);
            representationUpdateBuilder.updateColumnExpression("changes_payload", payloadRemoveExpression);
        }
        representationUpdateBuilder.updateColumnValue("folder_id", getParams().targetFolderId);
        clearSnoozeIfUnavailable();
        representationUpdateBuilder.where().in("_id", sourceThreadRepresentationIds);
        // The folder references are snapshotted and then repointed to the target folder id, as a
        // string, before the representation update runs.
        if (!sourceMailEntityReferences.isEmpty()) {
            Dao<MailEntityReference, Object> referenceDao = getDao(MailEntityReference.class);
            addUndoInfo("mail_entity_reference", MailEntityReference.class, buildReferenceQuery(referenceDao));
            referenceRepository.updateContainerId(sourceMailEntityReferences, String.valueOf(getParams().targetFolderId));
        }
        return representationUpdateBuilder.update();
    }

    /**
     * Snapshot query for the folder references of the moved threads: this account's thread
     * references to the given ids whose folder container is not already the target.
     */
    private QueryBuilder<MailEntityReference, Object> buildReferenceQuery(Dao<MailEntityReference, Object> referenceDao) throws SQLException {
        QueryBuilder<MailEntityReference, Object> queryBuilder = referenceDao.queryBuilder();
        queryBuilder.where()
                .eq("account", getParams().account).and()
                .eq("entity_type", MailEntityType.THREAD).and()
                .in("entity_id", getParams().threadIds).and()
                .eq("container_type", MailEntityContainerType.FOLDER).and()
                .ne("container_id", getParams().targetFolderId);
        return queryBuilder;
    }

    /**
     * Ids of the rows that survive each conflict, in list order.
     */
    private static List<Integer> collectKeptIds(List<ConflictResolvingResult> conflicts) {
        List<Integer> representationsToUpdate = new ArrayList<>();
        for (ConflictResolvingResult next : conflicts) {
            representationsToUpdate.add(next.kept.getId());
        }
        return representationsToUpdate;
    }


    /**
     * Ids of the rows removed by each conflict, in list order.
     */
    private static List<Integer> collectDiscardedIds(List<ConflictResolvingResult> conflicts) {
        List<Integer> representationsToDelete = new ArrayList<>();
        for (ConflictResolvingResult next : conflicts) {
            representationsToDelete.add(next.discarded.getId());
        }
        return representationsToDelete;
    }

    /**
     * Conflicts won by the source: the kept row is the source row, so the subquery reads the
     * payload of the target-folder row, and that payload is placed first in the merged payload.
     */
    private int applyWinnerConflicts(Dao<MailThreadRepresentation, Integer> representationDao, List<ConflictResolvingResult> conflicts) throws SQLException {
        String selectSubquery = buildSelectPayloadSubquery("changes_payload", getParams().targetFolderId, getParams().sourceFolderId);
        return applyConflicts(representationDao, conflicts, selectSubquery, true);
    }

    /**
     * Conflicts won by the target: the kept row is the target row, so the subquery reads the
     * payload of the source-folder row, and that payload is placed after the kept row's own
     * payload.
     */
    private int applyLoserConflicts(Dao<MailThreadRepresentation, Integer> representationDao, List<ConflictResolvingResult> conflicts) throws SQLException {
        String selectSubquery = buildSelectPayloadSubquery("changes_payload", getParams().sourceFolderId, getParams().targetFolderId);
        return applyConflicts(representationDao, conflicts, selectSubquery, false);
    }

    /**
     * Runs three statements in a fixed order: the kept rows get merged counters and payloads, the
     * discarded rows are deleted, and the kept rows are moved to the target folder. The merge has
     * to run first because its subqueries read the partner rows that the delete removes.
     */
    private int applyConflicts(Dao<MailThreadRepresentation, Integer> representationDao, List<ConflictResolvingResult> conflicts, String selectSubquery, boolean updatePayloadWithSources) throws SQLException {
        int count = 0;
        UpdateBuilder<MailThreadRepresentation, Integer> updateBuilder = representationDao.updateBuilder();
        // Each counter column becomes its own value plus the value from the row whose last equals
        // the smallest last among this thread's source and target rows.
        updateLengthColumn(updateBuilder, "length_unread");
        updateLengthColumn(updateBuilder, "length_flagged");
        updateLengthColumn(updateBuilder, "messages_count");
        if (getParams().updateChanges) {
            String payloadExpression = buildPayloadMergeExpression(
                    "changes_payload",
                    getParams().targetFolderId,
                    getParams().sourceFolderId,
                    selectSubquery,
                    updatePayloadWithSources);
            updateBuilder.updateColumnExpression("changes_payload", payloadExpression);
        }
        List<Integer> representationsToUpdate = collectKeptIds(conflicts);
        updateBuilder.where().in("_id", representationsToUpdate);
        // counters update is not included in the returned count
        updateBuilder.update();

        DeleteBuilder<MailThreadRepresentation, Integer> deleteBuilder = representationDao.deleteBuilder();
        List<Integer> representationsToDelete = collectDiscardedIds(conflicts);
        deleteBuilder.where().in("_id", representationsToDelete);
        count += deleteBuilder.delete();

        // A separate builder is used here so that the counter and payload expressions are not
        // applied a second time.
        UpdateBuilder<MailThreadRepresentation, Integer> representationUpdateBuilder = representationDao.updateBuilder();
        if (getParams().updateChanges) {
            String changesExpression = BaseThreadsAndMailsDbCmd.buildFlagExpression("changes", 4, true);
            representationUpdateBuilder.updateColumnExpression("changes", changesExpression);
        }
        // For winners this moves the kept source row into the target folder; for losers the kept
        // row is already in the target folder and only its change flag is set.
        representationUpdateBuilder.updateColumnValue("folder_id", getParams().targetFolderId);
        representationUpdateBuilder.where().in("_id", representationsToUpdate);
        count += representationUpdateBuilder.update();
        return count;
    }

    /**
     * Checks whether the target folder allows reminders and, when it does not, prepares a thread
     * update that sets snooze_date to 0.
     */
    private void clearSnoozeIfUnavailable() throws SQLException {
        if (!MailBoxFolder.isReminderAvailable(getParams().targetFolderId)) {
            Dao<MailThread, Integer> threadDao = getDao(MailThread.class);
            UpdateBuilder<MailThread, Integer> updateSnoozeBuilder = threadDao.updateBuilder();
            updateSnoozeBuilder.updateColumnValue("snooze_date", 0);
        }
    }

    /**
     * Sets the column to the sum expression built by buildLengthSubquery for the target and source
     * folders.
     */
    private void updateLengthColumn(UpdateBuilder<MailThreadRepresentation, Integer> updateBuilder, String columnName) throws SQLException {
        String subquery = buildLengthSubquery(columnName, getParams().targetFolderId, getParams().sourceFolderId);
        updateBuilder.updateColumnExpression(columnName, subquery);
    }

    /**
     * Records in the digest that the representation's message count (primary counter) and unread
     * count (secondary counter) move from the source folder to the target folder for its thread.
     */
    private void addToDigest(CountersChangesDigest digest, MailThreadRepresentation currentRepresentation) {
        digest.getPrimaryCounter().transfer(currentRepresentation.getMailThread().getId(), getParams().sourceFolderId, getParams().targetFolderId, currentRepresentation.getMessagesCount());
        digest.getSecondaryCounter().transfer(currentRepresentation.getMailThread().getId(), getParams().sourceFolderId, getParams().targetFolderId, currentRepresentation.getUnreadCount());
    }

    /**
     * Snapshots and then updates this account's messages in the source folder that belong to any
     * of the given threads, setting mFolder to the target; returns the number of messages moved.
     */
    private int moveMessages() throws SQLException {
        Dao<MailMessage, String> messagesDao = getDao(MailMessage.class);
        addUndoInfo("mail_message", MailMessage.class, buildMessageQuery(messagesDao));
        UpdateBuilder<MailMessage, String> builder = messagesDao.updateBuilder();
        builder.updateColumnValue("mFolder", getParams().targetFolderId).where()
                .eq("account", getParams().account).and()
                .eq("mFolder", getParams().sourceFolderId).and()
                .in("mail_thread_id", getParams().threadIds)
                .prepare();
        return builder.update();
    }

    /**
     * Snapshot query with the same filter as the update in moveMessages.
     */
    private QueryBuilder<MailMessage, String> buildMessageQuery(Dao<MailMessage, String> messagesDao) throws SQLException {
        QueryBuilder<MailMessage, String> messageQuery = messagesDao.queryBuilder();
        applyMessageFilter(messageQuery.where());
        return messageQuery;
    }

    private void applyMessageFilter(Where<MailMessage, String> where) throws SQLException {
        where.eq("account", getParams().account).and()
                .eq("mFolder", getParams().sourceFolderId).and()
                .in("mail_thread_id", getParams().threadIds);
    }

    /**
     * Compares last message ids as strings with compareTo, so the order is lexicographic; on a tie
     * the conflicting target row is kept. ConflictResolvingResult takes the discarded row first.
     */
    private ConflictResolvingResult resolveConflict(MailThreadRepresentation currentRepresentation, MailThreadRepresentation conflictingRepresentation)
            throws SQLException {

        if (conflictingRepresentation.getLastMessageId().compareTo(currentRepresentation.getLastMessageId()) < 0) {
            //conflicting representation is older and will be deleted
            //while current representation is kept and updated
            return new ConflictResolvingResult(conflictingRepresentation, currentRepresentation);
        }
        //current representation is older and will be deleted
        //while conflicting representation is kept and updated
        return new ConflictResolvingResult(currentRepresentation, conflictingRepresentation);
    }

    /**
     * Returns the first representation whose thread id equals threadId, or null when none matches
     * or the list is empty.
     */
    private MailThreadRepresentation findRepresentation(List<MailThreadRepresentation> representations, String threadId) {
        for (MailThreadRepresentation next : representations) {
            if (next.getMailThread().getId().equals(threadId)) {
                return next;
            }
        }
        return null;
    }

    /**
     * REPLACE removes every occurrence of "extract;" before "by;" is appended, so an id that
     * appears more than once is removed in full.
     */
    private String buildPayloadRemoveExpression(String column, long extract, long by) {
        // ( ( REPLACE(column, '<extract>;',  '')) || '<by>;')
        String extractString = String.valueOf(extract) + ';';
        String byString = String.valueOf(by) + ';';
        return "( ( REPLACE(" + column + ", '" + extractString + "',  '')) || '" + byString + "')";
    }

    /**
     * Correlated subquery over the representation of the same thread in the folder given by where;
     * folder_id is compared against that id as a quoted string.
     */
    private static String buildSelectPayloadSubquery(String column, long where, long subtract) {
        // selects the column of the same thread's representation in the given folder
        return " SELECT rep." + column + " FROM mail_thread_representation AS rep  WHERE rep.mail_thread = mail_thread_representation.mail_thread AND rep.folder_id = '" + String.valueOf(where) + "' ";
    }

    /**
     * Builds the merged payload for a kept row: both payloads with every target id entry removed,
     * joined in the order set by leftSelectSubquery, followed by the source id. Example with
     * target 7 and source 3, partner "7;1;", own "2;", and the subquery on the left: "1;" || "2;"
     * || "3;" gives "1;2;3;".
     */
    private String buildPayloadMergeExpression(String column, long targetId, long sourceId, String selectSubquery, boolean leftSelectSubquery) {
        String targetIdStr = String.valueOf(targetId) + ';';
        String sourceIdStr = String.valueOf(sourceId) + ';';
        // payload of the subquery with the target id removed
        String subSelectExpression = "(REPLACE((" + selectSubquery + "), '" + targetIdStr + "',  '') ";
        // own payload with the target id removed
        String currentSelectExpression = "( REPLACE(" + column + ", '" + targetIdStr + "',  '')) ";
        String leftExpression = leftSelectSubquery ? subSelectExpression : currentSelectExpression;
        String rightExpression = !leftSelectSubquery ? subSelectExpression : currentSelectExpression;
        // left || right || '<sourceId>;'
        String concatenatePayloads = leftExpression + " || " + rightExpression + " || '" + sourceIdStr + "')";
        return concatenatePayloads;
    }

    /**
     * Builds the counter sum used by applyConflicts; the inner MIN looks only at the same thread's
     * rows in the two folders, and the outer select takes the column of the row with that last
     * value.
     */
    private String buildLengthSubquery(String column, long target, long extract) {
        // ( messages_count + (SELECT messages_count FROM mail_thread_representation AS rep1  WHERE last IN (SELECT MIN(last) FROM mail_thread_representation AS rep WHERE  rep.mail_thread = mail_thread_representation.mail_thread AND  rep.folder_id IN (0, 2))))
        return "( " + column + " + (SELECT rep1." + column + " FROM mail_thread_representation AS rep1  WHERE last IN (SELECT MIN(last) FROM mail_thread_representation AS rep WHERE  rep.mail_thread = mail_thread_representation.mail_thread AND  rep.folder_id IN (" + target + ", " + extract + "))))";
    }

    /**
     * Pairs the row to delete with the row to keep for one conflicting thread.
     */
    private static class ConflictResolvingResult {
        private final MailThreadRepresentation discarded;
        private final MailThreadRepresentation kept;

        public ConflictResolvingResult(MailThreadRepresentation discarded, MailThreadRepresentation kept) {
            this.discarded = discarded;
            this.kept = kept;
        }
    }

    /**
     * Lets MetaThreadUpdater read through this command's DAOs and record its snapshots into this
     * command's undo holder.
     */
    private class DbCommandDaoProvider implements MetaThreadUpdater.DaoProvider {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> type) {
            return MoveThreadsDbCmd.this.getDao(type);
        }

        @Override
        public <V> void recordChange(String tableName, Class<V> type, QueryBuilder<V, ?> queryBuilder) throws SQLException {
            addUndoInfo(tableName, type, queryBuilder);
        }
    }

    /**
     * Move request: account, thread ids, source and target folder ids, and whether change tracking
     * and counter updates run.
     */
    public static class Params {

        private final String account;
        private final List<String> threadIds;
        private final long sourceFolderId;
        private final long targetFolderId;
        private final boolean updateChanges;

        /**
         * updateChanges defaults to true.
         */
        public Params(String account, List<String> threadIds, long sourceFolderId, long targetFolderId) {
            this.account = account;
            this.threadIds = threadIds;
            this.sourceFolderId = sourceFolderId;
            this.targetFolderId = targetFolderId;
            this.updateChanges = true;
        }

        public Params(String account, List<String> threadIds, long sourceFolderId, long targetFolderId, boolean updateChanges) {
            this.account = account;
            this.threadIds = threadIds;
            this.sourceFolderId = sourceFolderId;
            this.targetFolderId = targetFolderId;
            this.updateChanges = updateChanges;
        }

        /**
         * Compares all five fields; threadIds is compared with list equality, so the order of the
         * ids matters.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            return sourceFolderId == params.sourceFolderId &&
                    targetFolderId == params.targetFolderId &&
                    updateChanges == params.updateChanges &&
                    Objects.equals(account, params.account) &&
                    Objects.equals(threadIds, params.threadIds);
        }

        @Override
        public int hashCode() {
            return Objects.hash(account, threadIds, sourceFolderId, targetFolderId, updateChanges);
        }
    }
}
