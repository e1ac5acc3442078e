/*
 * Moves a set of messages, found by id and account login, into one target folder and keeps the
 * thread data built from them consistent. collectDigest first trims stored target-folder messages
 * when some moved ids are not stored locally. applyMessageMoves then counts per-thread counter
 * transfers, updates the changes bitmask and folder column, and has a MetaThreadUpdater adjust
 * meta threads. Only if that digest shows changes are representations created for threads new to
 * the target folder, and representations in the target and other folders re-pointed or deleted.
 * Rows about to change are snapshotted with addUndoInfo, and references of new representations are
 * reported with notifyInserted.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.cmd.database.reminder.SnoozeDateUpdater;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.CountersChangesDigest;
import ru.pelraro.logic.cmd.MailEntityReferenceMapper;
import ru.pelraro.logic.content.MailEntityContainerType;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "UpdateMailMessageMove", logLevel = Level.D)
public class UpdateMailMessageMove extends UpdateMailMessageBase<UpdateMailMessageMove.Params> {

    /**
     * Move request: target folder, message ids, and whether a change bit is set on the moved rows;
     * login and folder state are held by the base params.
     */
    public static class Params extends ServerCommandBaseParams {

        /**
         * Folder the messages are moved into; each query below compares against it with eq or ne.
         */
        final long mFolderId;
        /**
         * Ids of the messages to move; matched against the "_id" column together with the login.
         */
        final String[] mMessages;
        /**
         * Index handed to buildFlagExpression; only 2, 4 and 8 also clear sibling bits in
         * updateChangesBitmask.
         */
        final int mBitIndex;
        /**
         * When true, applyMessageMoves sets the change bit before moving the rows.
         */
        final boolean mNeedUpdateBitmask;

        /**
         * Copies the ids so later changes to the caller's array do not reach the params.
         */
        private Params(long folderId, boolean needUpdateBitmask, int bitIndex, String[] messages, String login, FolderState folderState) {
            super(login, folderState);
            mFolderId = folderId;
            mMessages = Arrays.copyOf(messages, messages.length);
            mBitIndex = bitIndex;
            mNeedUpdateBitmask = needUpdateBitmask;
        }

        /**
         * Supplying a bit index always turns on the bitmask update.
         */
        public Params(long folderId, int bitIndex, String[] messages, String login, FolderState folderState) {
            this(folderId, true, bitIndex, messages, login, folderState);
        }

        /**
         * Without a bit index the bitmask update is off and the index is 0.
         */
        public Params(long folderId, String[] messages, String login, FolderState folderState) {
            this(folderId, false, 0, messages, login, folderState);
        }

        /**
         * Params are equal only if the base params, bit index, folder and the id arrays (compared
         * by content) all match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;

            if (mBitIndex != params.mBitIndex) {
                return false;
            }
            if (mFolderId != params.mFolderId) {
                return false;
            }
            if (!Arrays.equals(mMessages, params.mMessages)) {
                return false;
            }

            return true;
        }

        /**
         * Combines the base hash with folder, id array contents and bit index using the usual 31
         * multiplier; the long folder id is folded into an int by xoring its two halves.
         */
        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            result = 31 * result + (mMessages != null ? Arrays.hashCode(mMessages) : 0);
            result = 31 * result + mBitIndex;
            return result;
        }

        @Override
        public String toString() {
            // Text for logging shows only the folder and the ids.
            return "folderId=" + mFolderId +
                    " messages=" + Arrays.toString(mMessages);
        }
    }

    private static final Log log = Log.getLog(UpdateMailMessageMove.class);

    /**
     * Reference repository built on this command's DAO provider, used to query, re-sort, move and
     * delete entity references.
     */
    private final MailEntityReferenceRepository referenceRepository;

    public UpdateMailMessageMove(Context context, Params param, ReferenceRepoFactory referenceRepoFactory) {
        super(context, param);
        referenceRepository = referenceRepoFactory.createRepository(getDatabaseDaoProvider());
    }

    /**
     * Runs the move and returns the counter digest; the thread and representation steps depend on
     * the messages already being in the target folder.
     */
    @Override
    protected CountersChangesDigest collectDigest(Dao<MailMessage, Integer> dao) throws SQLException {
        log.d("UpdateMailMessageMove() params = " + getParams());

        // Must run before the move: it compares the requested ids with the stored ones before any
        // row changes.
        trimOldestMessages(dao);
        CountersChangesDigest digest = applyMessageMoves(dao);
        // An empty digest means no stored message left another folder, so there is nothing to redo
        // for threads.
        if (digest.hasChanges()) {
            // Keys are thread ids of the moved messages; messages without a thread are left out.
            final Map<String, List<MailMessage>> messages = groupMessagesByThread(dao);
            createRepresentations(messages);
            final Set<String> threads = messages.keySet();
            updateThreads(threads);
            // Re-points representations already in the target folder, including the ones just
            // created.
            updateMovedRepresentations(dao, digest, threads);
            // Handles representations in other folders whose last message was one of the moved
            // ids.
            updateRepresentationsInFolder(dao, digest, threads);
        } else {
            log.d("UpdateMailMessageMove skipped due to absence of effect");
        }
        return digest;
    }

    /**
     * Returns early when at least one message was found and every requested id was found.
     * Otherwise it finds the first moved id, in descending string order, that is not stored and
     * deletes older messages from the target folder. Example: ids "9","10", only "10" stored: "9"
     * sorts first, is missing, so target-folder rows with _id below "9" go.
     */
    private void trimOldestMessages(Dao<MailMessage, Integer> dao) throws SQLException {
        final List<MailMessage> existingMessages = loadMessages(dao);
        // With an empty id array, no message is found, so the loop below runs over nothing.
        if (!existingMessages.isEmpty() && getParams().mMessages.length == existingMessages.size()) {
            return;
        }
        // Sorts the moved ids in descending order (in place, the list is backed by the params array)
        final List<String> movedIds = Arrays.asList(getParams().mMessages);
        // Ids compare as strings, so "9" sorts before "10"; after this, mMessages[0] holds the
        // first id in that order.
        Collections.sort(movedIds, new Comparator<String>() {
            @Override
            public int compare(String object1, String object2) {
                return reverseCompare(object1, object2);
            }

            public int reverseCompare(String id1, String id2) {
                return id2.compareTo(id1);
            }
        });

        // Only the first missing id in that order triggers a delete; the break stops further
        // deletes.
        for (String movedMessageId : movedIds) {
            if (!containsMessageId(movedMessageId, existingMessages)) {
                deleteMessagesOlderThan(movedMessageId);
                break;
            }
        }
    }

    /**
     * Linear scan by message id; called once per moved id.
     */
    private boolean containsMessageId(String messageId, List<MailMessage> messages) {
        for (MailMessage message : messages) {
            if (message.getMailMessageId().equals(messageId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records undo snapshots of the given threads of the account, both through the
     * threads-without-target-representation query and the plain thread query.
     */
    private void updateThreads(Collection<String> threadId) throws SQLException {
        Dao<MailThread, Object> threadDao = getDao(MailThread.class);

        addUndoInfo("mail_thread", MailThread.class, buildNewThreadsQuery(threadDao, threadId));
        addUndoInfo("mail_thread", MailThread.class, buildThreadsQuery(threadDao, threadId));
    }

    /**
     * Tallies counter transfers for each loaded message whose folder differs from the target and
     * registers every loaded message with the meta thread updater. Folder rows are rewritten only
     * if at least one transfer was tallied; the updater's update runs either way.
     */
    protected CountersChangesDigest applyMessageMoves(Dao<MailMessage, Integer> mailMessageDao) throws SQLException {
        final List<MailMessage> movedLetters = loadMessages(mailMessageDao);
        final CountersChangesDigest result = new CountersChangesDigest();
        // The DAO provider routes the updater's reads and change records back into this command's
        // DAOs and undo info.
        final MetaThreadUpdater updater = new MetaThreadUpdater(
                new DbCommandDaoProvider(),
                getParams().getLogin(),
                getParams().mFolderId,
                getContext());
        for (MailMessage mailMessage : movedLetters) {
            long messageCurrentFolderId = mailMessage.getFolderId();
            long folderId = getParams().mFolderId;
            updater.addMessage(mailMessage);
            // A message already in the target folder adds no transfer, so a repeat move yields an
            // empty digest.
            if (messageCurrentFolderId != folderId) {
                updateCounters(result, mailMessage, messageCurrentFolderId, folderId);
            }
        }

        if (result.hasChanges()) {
            // The bitmask update has to come before the move: its filter keeps only rows not yet
            // in the target folder, which would match nothing afterwards.
            if (getParams().mNeedUpdateBitmask) {
                updateChangesBitmask(mailMessageDao);
            }
            moveMessagesToFolder(mailMessageDao);
        }
        updater.update();
        return result;
    }

    /**
     * Deletes by folder and a string comparison on _id only; the number of removed rows is logged.
     */
    private void deleteMessagesOlderThan(String movedMessageId) throws SQLException {
        Dao<MailMessage, Integer> dbDao = getDao(MailMessage.class);
        DeleteBuilder<MailMessage, Integer> builder = dbDao.deleteBuilder();
        Where<MailMessage, Integer> queryWhere = builder.where();
        queryWhere.eq("mFolder", getParams().mFolderId).and().lt("_id", movedMessageId);
        int messagesRemoved = builder.delete();
        log.i("Delete messages oldest than messageId = " + movedMessageId + " count " + messagesRemoved);
    }

    /**
     * Loads the representations of the moved threads in the target folder and snapshots them. If
     * any exist, it also snapshots their thread references in that folder. Each one is then
     * re-pointed or deleted by processRepresentation, and its thread's snooze date is recomputed.
     */
    private void updateMovedRepresentations(Dao<MailMessage, Integer> mailMessageDao, CountersChangesDigest changesDigest, Set<String> threadIds)
            throws SQLException {
        final Dao<MailThread, Object> dbThreadDao = getDao(MailThread.class);
        final Dao<MailThreadRepresentation, Object> dbRepDao = getDao(MailThreadRepresentation.class);
        final QueryBuilder<MailThread, Object> threadQueryBuilder = buildThreadsQuery(dbThreadDao, threadIds);

        // Threads are limited to the login's account and the given ids through the thread
        // subquery.
        QueryBuilder<MailThreadRepresentation, Object> queryBuilder = buildFolderRepresentationsQuery(dbRepDao, threadQueryBuilder);
        addUndoInfo("mail_thread_representation", MailThreadRepresentation.class, queryBuilder);
        List<MailThreadRepresentation> representations = queryBuilder.query();
        if (representations.size() > 0) {
            // Thread ids from the representations; empty ids are skipped, and the reference
            // snapshot is taken only when at least one representation was found.
            final Set<String> representationIds = new HashSet<>();
            for (MailThreadRepresentation representation : representations) {
                final String representationThreadId = representation.getMailThreadId();
                if (!TextUtils.isEmpty(representationThreadId)) {
                    representationIds.add(representationThreadId);
                }
            }
            final Dao<MailEntityReference, Object> dbMailEntityDao = getDao(MailEntityReference.class);
            addUndoInfo("mail_entity_reference", MailEntityReference.class, buildFolderReferencesQuery(dbMailEntityDao, representationIds));
        }
        // Each representation is processed on its own, and a new SnoozeDateUpdater is built per
        // thread.
        for (MailThreadRepresentation representation : representations) {
            processRepresentation(mailMessageDao, dbThreadDao, dbRepDao, representation, changesDigest);
            updateSnoozeDates(getParams().getLogin(), representation.getMailThreadId());
        }
    }

    /**
     * Same flow as updateMovedRepresentations, but for representations outside the target folder
     * whose last message is one of the moved ids. These lost their last message in the move, so
     * each one is re-pointed to the newest message still in its folder or deleted.
     */
    private void updateRepresentationsInFolder(Dao<MailMessage, Integer> mailMessageDao, CountersChangesDigest changesDigest, Set<String> threadIds)
            throws SQLException {
        final Dao<MailThread, Object> dbThreadDao = getDao(MailThread.class);
        final Dao<MailThreadRepresentation, Object> dbRepDao = getDao(MailThreadRepresentation.class);
        final QueryBuilder<MailThread, Object> threadQueryBuilder = buildThreadsQuery(dbThreadDao, threadIds);

        QueryBuilder<MailThreadRepresentation, Object> queryBuilder = buildRepresentationsQuery(dbRepDao, threadQueryBuilder);
        addUndoInfo("mail_thread_representation", MailThreadRepresentation.class, queryBuilder);
        List<MailThreadRepresentation> representations = queryBuilder.query();
        if (representations.size() > 0) {
            final Set<String> representationIds = new HashSet<>();
            for (MailThreadRepresentation representation : representations) {
                final String representationThreadId = representation.getMailThreadId();
                if (!TextUtils.isEmpty(representationThreadId)) {
                    representationIds.add(representationThreadId);
                }
            }
            final Dao<MailEntityReference, Object> dbMailEntityDao = getDao(MailEntityReference.class);
            // References of these threads in every folder except the target are snapshotted.
            addUndoInfo("mail_entity_reference", MailEntityReference.class, buildThreadReferencesQuery(dbMailEntityDao, representationIds));
        }
        for (MailThreadRepresentation representation : representations) {
            processRepresentation(mailMessageDao, dbThreadDao, dbRepDao, representation, changesDigest);
            updateSnoozeDates(getParams().getLogin(), representation.getMailThreadId());
        }
    }

    /**
     * Recomputes the stored snooze date for a single thread of the login.
     */
    private void updateSnoozeDates(String login, String threadId) throws SQLException {
        SnoozeDateUpdater updater = new SnoozeDateUpdater(login, getDao(MailMessage.class), getDao(MailThread.class));
        updater.updateSnoozeDate(threadId);
    }

    /**
     * Picks the newest message of the thread still in the representation's folder. If none is left
     * but counters say messages remain, it uses the first moved id as last message. If none is
     * left and no counts remain, it removes the representation and its reference. Otherwise it
     * points the representation and its reference sort token at that message.
     */
    private void processRepresentation(Dao<MailMessage, Integer> dbMessageDao,
                                       Dao<MailThread, Object> dbThreadDao,
                                       Dao<MailThreadRepresentation, Object> dbRepresentationDao,
                                       MailThreadRepresentation representation,
                                       CountersChangesDigest changesDigest)
            throws SQLException {
        MailMessage lastMessage = findLatestMessage(representation, dbMessageDao);
        // Example: count 0 and a folder counter value of 2 give 2 > 0, so the representation is
        // kept; count 3 with a value of -3 gives 0 and falls through to deletion.
        if (lastMessage == null && hasPendingCounters(representation, changesDigest)) {
            if (getParams().mMessages.length > 0) {
                // The first id depends on the sort in trimOldestMessages; the lookup may return
                // null, and updateReference then leaves the sort token alone.
                String firstMessageId = getParams().mMessages[0];
                MailMessage firstMessage = findMessageById(dbMessageDao, representation.getMailThread().getAccountName(), firstMessageId);
                updateReference(representation, firstMessage);
                representation.setLastMessageId(firstMessageId);
                dbRepresentationDao.update(representation);
            }
        } else {
            // No message left and no pending counts: the reference goes first, then the
            // representation, and the thread is reloaded and written back.
            if (lastMessage == null) {
                referenceRepository.deleteByThread(representation);
                dbRepresentationDao.delete(representation);
                MailThread mailThread = representation.getMailThread();
                dbThreadDao.refresh(mailThread);
                dbThreadDao.update(mailThread);
            } else {
                updateReference(representation, lastMessage);
                representation.setLastMessage(lastMessage);
                dbRepresentationDao.update(representation);
            }
        }
    }

    /**
     * Updates the thread's folder reference sort token from the given message; does nothing if
     * either the reference or the message is null.
     */
    private void updateReference(MailThreadRepresentation representation, MailMessage lastMessage) {
        final MailEntityReference reference = referenceRepository.queryByThread(representation);
        if (reference != null && lastMessage != null) {
            referenceRepository
                    .updateSortToken(Collections.singletonList(reference),
                            new MailEntityReferenceMapper.SortToken().sortKeyFor(lastMessage));
        }
    }

    /**
     * True when the stored message count plus the primary counter's value for the representation's
     * folder is positive.
     */
    private boolean hasPendingCounters(MailThreadRepresentation representation, CountersChangesDigest changesDigest) {
        return representation.getMessagesCount() + changesDigest.getPrimaryCounter().getCountById(representation.getFolderId()) > 0;
    }

    /**
     * Newest message by descending _id that matches the thread, the representation's folder and
     * the thread's account; null if none.
     */
    private MailMessage findLatestMessage(MailThreadRepresentation representation, Dao<MailMessage, Integer> dbMessageDao) throws SQLException {
        QueryBuilder<MailMessage, Integer> queryBuilder = dbMessageDao.queryBuilder();
        Where<MailMessage, Integer> queryWhere = queryBuilder.orderBy("_id", false).where();
        queryWhere
                .eq("mail_thread_id", representation.getMailThread().getId())
                .and()
                .eq("mFolder", representation.getFolderId())
                .and()
                .eq("account", representation.getMailThread().getAccountName());
        return queryBuilder.queryForFirst();
    }

    /**
     * First message with this _id in the given account, or null.
     */
    private MailMessage findMessageById(Dao<MailMessage, Integer> dbMessageDao, String accountName, String messageId) throws SQLException {
        QueryBuilder<MailMessage, Integer> queryBuilder = dbMessageDao.queryBuilder();
        Where<MailMessage, Integer> queryWhere = queryBuilder.where();
        queryWhere.eq("_id", messageId).and().eq("account", accountName);
        return queryBuilder.queryForFirst();
    }

    /**
     * Thread references in folders for the login, limited to the given generated ids; used to
     * report the newly created representations' references.
     */
    private QueryBuilder<MailEntityReference, Object> buildEntityReferenceQuery(Dao<MailEntityReference, Object> mailEntityDao,
                                                                                List<Integer> referenceIds) throws SQLException {
        final QueryBuilder<MailEntityReference, Object> builder = mailEntityDao.queryBuilder();
        Where where = builder.where();
        where
                .eq("account", getParams().getLogin())
                .and()
                .eq("entity_type", MailEntityType.THREAD)
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .in("id", referenceIds);
        return builder;
    }

    /**
     * Representations outside the target folder whose last message is one of the moved ids and
     * whose thread is in the thread subquery. selectColumns changes the passed thread builder to
     * select only "id".
     */
    private QueryBuilder<MailThreadRepresentation, Object> buildRepresentationsQuery(Dao<MailThreadRepresentation, Object> threadRepresentationDao,
                                                                                     QueryBuilder<MailThread, Object> mailThreadQueryBuilder) throws SQLException {
        final QueryBuilder<MailThreadRepresentation, Object> representationQueryBuilder = threadRepresentationDao.queryBuilder();
        final Where<MailThreadRepresentation, Object> queryWhere = representationQueryBuilder.where();
        queryWhere
                .in("last", (Object[]) getParams().mMessages)
                .and()
                .in("mail_thread", mailThreadQueryBuilder.selectColumns("id"))
                .and()
                .ne("folder_id", getParams().mFolderId);
        return representationQueryBuilder;
    }

    /**
     * Representations of the subquery's threads that sit in the target folder.
     */
    private QueryBuilder<MailThreadRepresentation, Object> buildFolderRepresentationsQuery(Dao<MailThreadRepresentation, Object> threadRepresentationDao,
                                                                                           QueryBuilder<MailThread, Object> mailThreadQueryBuilder) throws SQLException {
        final QueryBuilder<MailThreadRepresentation, Object> representationQueryBuilder = threadRepresentationDao.queryBuilder();
        final Where<MailThreadRepresentation, Object> queryWhere = representationQueryBuilder.where();
        queryWhere
                .in("mail_thread", mailThreadQueryBuilder.selectColumns("id"))
                .and()
                .eq("folder_id", getParams().mFolderId)
                .query();
        return representationQueryBuilder;
    }

    /**
     * Thread references in folder containers for the given thread ids, in any folder except the
     * target.
     */
    private QueryBuilder<MailEntityReference, Object> buildThreadReferencesQuery(Dao<MailEntityReference, Object> entityReferenceDao, Collection<String> threadIds) throws SQLException {
        final QueryBuilder<MailEntityReference, Object> queryBuilder = entityReferenceDao.queryBuilder();
        final Where<MailEntityReference, Object> queryWhere = queryBuilder.where();
        queryWhere.eq("entity_type", MailEntityType.THREAD)
                .and()
                .in("entity_id", threadIds.toArray())
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .ne("container_id", getParams().mFolderId);
        return queryBuilder;
    }

    /**
     * Thread references in folder containers for the given thread ids, in the target folder only.
     */
    private QueryBuilder<MailEntityReference, Object> buildFolderReferencesQuery(Dao<MailEntityReference, Object> dbEntityReferenceDao, Collection<String> threadIds) throws SQLException {
        final QueryBuilder<MailEntityReference, Object> references = dbEntityReferenceDao.queryBuilder();
        final Where<MailEntityReference, Object> queryWhere = references.where();
        queryWhere.eq("entity_type", MailEntityType.THREAD)
                .and()
                .in("entity_id", threadIds.toArray())
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .eq("container_id", getParams().mFolderId);
        return references;
    }

    /**
     * The login's threads whose _id is in the given set.
     */
    private QueryBuilder<MailThread, Object> buildThreadsQuery(Dao<MailThread, Object> threadDao, Collection<String> threadIds) throws SQLException {
        QueryBuilder<MailThread, Object> mailThreadQueryBuilder = threadDao.queryBuilder();
        Where<MailThread, Object> queryWhere = mailThreadQueryBuilder.where();
        queryWhere.eq("account", getParams().getLogin()).and().in("_id", threadIds.toArray());
        return mailThreadQueryBuilder;
    }

    /**
     * Creates a representation in the target folder for each moved thread that has none there yet,
     * built from the thread and its moved messages. Counts start at zero and the thread is
     * reloaded and written back. Generated ids of any existing references found for these threads
     * are reported as inserted.
     */
    private void createRepresentations(Map<String, List<MailMessage>> messagesInThreads) throws SQLException {
        final Dao<MailThread, Object> threadDao = getDao(MailThread.class);
        final Dao<MailThreadRepresentation, Object> dbThreadRepresentation = getDao(MailThreadRepresentation.class);

        final Set<String> threadIds = messagesInThreads.keySet();
        // Has to run before the inserts below, because the NOT EXISTS filter would drop these
        // threads once they have a representation.
        final QueryBuilder<MailThread, Object> newThreadsQueryBuilder = buildNewThreadsQuery(threadDao, threadIds);
        final List<MailThread> newMailThreads = newThreadsQueryBuilder.query();
        final List<Integer> referenceIds = new ArrayList<>();
        for (MailThread newMailThread : newMailThreads) {
            // The map is keyed by thread id, so each new thread gets the messages that were
            // grouped under its id.
            final MailThreadRepresentation mailThreadRepresentation = new MailThreadRepresentation(newMailThread, messagesInThreads.get(newMailThread.getId()));
            final MailEntityReference ref = referenceRepository.findByThread(mailThreadRepresentation);
            if (ref != null) {
                referenceIds.add(ref.getGeneratedId());
            }
            mailThreadRepresentation.setMessagesCount(0);
            mailThreadRepresentation.setUnreadCount(0);
            mailThreadRepresentation.setFlaggedCount(0);
            dbThreadRepresentation.create(mailThreadRepresentation);
            // Reloads the thread before updating so the write uses the current row.
            threadDao.refresh(newMailThread);
            threadDao.update(newMailThread);
        }

        // Reporting happens only if at least one reference was found.
        if (referenceIds.size() > 0) {
            final Dao<MailEntityReference, Object> mailEntityRef = getDao(MailEntityReference.class);
            final QueryBuilder<MailEntityReference, Object> queryBuilder = buildEntityReferenceQuery(mailEntityRef, referenceIds);
            notifyInserted("mail_entity_reference", MailEntityReference.class, queryBuilder);
        }
    }

    /**
     * Groups the moved messages by thread id, skipping messages without one; each list keeps the
     * descending _id order of loadMessages.
     */
    @NotNull
    private Map<String, List<MailMessage>> groupMessagesByThread(Dao<MailMessage, Integer> mailMessageDao) throws SQLException {
        final List<MailMessage> messages = loadMessages(mailMessageDao);
        final Map<String, List<MailMessage>> messagesInThreads = new HashMap<>();
        List<MailMessage> letters;
        for (MailMessage mailMessage : messages) {
            if (mailMessage.getMailThreadId() == null) {
                continue;
            }
            letters = messagesInThreads.get(mailMessage.getMailThreadId());
            if (letters == null) {
                letters = new ArrayList<>();
                messagesInThreads.put(mailMessage.getMailThreadId(), letters);
            }
            letters.add(mailMessage);
        }
        return messagesInThreads;
    }

    // Threads of the account that have no representation in the target folder yet
    private QueryBuilder<MailThread, Object> buildNewThreadsQuery(Dao<MailThread, Object> threadDao, Collection<String> threadIds) throws SQLException {
        // Correlated raw subquery: for folder 7 it becomes "NOT EXISTS (SELECT * FROM
        // mail_thread_representation WHERE mail_thread_representation.folder_id = 7 AND
        // mail_thread.id = mail_thread_representation.mail_thread)".
        final String existsClause = String.format(
                "NOT EXISTS (SELECT * FROM %s WHERE %s.%s = %d AND %s.%s = %s.%s)",
                "mail_thread_representation",
                "mail_thread_representation",
                "folder_id",
                getParams().mFolderId,
                "mail_thread",
                "id",
                "mail_thread_representation",
                "mail_thread");
        QueryBuilder<MailThread, Object> queryBuilder = threadDao.queryBuilder();
        queryBuilder
                .where()
                .eq("account", getParams().getLogin())
                .and()
                .raw(existsClause)
                .and()
                .in("_id", threadIds);
        return queryBuilder;
    }

    /**
     * Stored messages among the moved ids for the login, newest _id first; ids with no stored row
     * are simply missing from the result.
     */
    private List<MailMessage> loadMessages(Dao<MailMessage, Integer> mailMessageDao) throws SQLException {
        return messagesQuery(mailMessageDao)
                .orderBy("_id", false)
                .query();
    }

    private QueryBuilder<MailMessage, Integer> messagesQuery(Dao<MailMessage, Integer> mailMessageDao) throws SQLException {
        QueryBuilder<MailMessage, Integer> queryBuilder = mailMessageDao.queryBuilder();
        filterByMessages(queryBuilder.where());
        return queryBuilder;
    }

    /**
     * The login's message references for the moved ids in every folder except the target;
     * snapshotted before their container changes.
     */
    private QueryBuilder<MailEntityReference, Object> buildMessageReferencesQuery(Dao<MailEntityReference, Object> dbMailEntityDao) throws SQLException {
        final QueryBuilder<MailEntityReference, Object> builder = dbMailEntityDao.queryBuilder();
        final Where<MailEntityReference, Object> queryWhere = builder.where();
        queryWhere.eq("account", getParams().getLogin())
                .and()
                .eq("entity_type", MailEntityType.MESSAGE)
                .and()
                .in("entity_id", (Object[]) getParams().mMessages)
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .ne("container_id", getParams().mFolderId);
        return builder;
    }

    /**
     * Shared filter: moved ids within the login's account. It returns the Where so callers can
     * chain more conditions.
     */
    private Where<MailMessage, Integer> filterByMessages(Where<MailMessage, Integer> where) throws SQLException {
        return where
                .in("_id", (Object[]) getParams().mMessages)
                .and()
                .eq("account", getParams().getLogin());
    }

    /**
     * Moves one unit per message between the folders in the thread's counters: primary always,
     * secondary if unread, tertiary if flagged. Example: an unread, flagged message adds one
     * transfer to all three.
     */
    private void updateCounters(CountersChangesDigest digest, MailMessage message, long messageCurrentFolderId, long moveToFolderId) {
        if (message.isUnread()) {
            digest.getSecondaryCounter().transfer(message.getMailThreadId(), messageCurrentFolderId, moveToFolderId, 1);
        }
        if (message.isFlagged()) {
            digest.getTertiaryCounter().transfer(message.getMailThreadId(), messageCurrentFolderId, moveToFolderId, 1);
        }
        digest.getPrimaryCounter().transfer(message.getMailThreadId(), messageCurrentFolderId, moveToFolderId, 1);
    }

    /**
     * Returns the number of rows whose folder was changed.
     */
    private int moveMessagesToFolder(Dao<MailMessage, Integer> dbDao) throws SQLException {
        long folderId = getParams().mFolderId;
        QueryBuilder<MailMessage, Integer> selectMessagesBuilder = dbDao.queryBuilder();
        // The "not already in the target" filter must be applied, and the snapshot and reference
        // update done, before the update, since the updated rows no longer match.
        filterByMessages(selectMessagesBuilder.where()).and().ne("mFolder", folderId);
        addUndoInfo("mail_message", MailMessage.class, selectMessagesBuilder);
        updateMessageReferences(selectMessagesBuilder, folderId);
        UpdateBuilder<MailMessage, Integer> updateBuilder = dbDao.updateBuilder();
        // A separate filter is built for the update builder with the same conditions as the
        // select.
        filterByMessages(updateBuilder.where()).and().ne("mFolder", folderId);
        updateBuilder.updateColumnValue("mFolder", folderId);
        // Folders without reminders also get their snooze date reset to 0.
        if (!MailBoxFolder.isReminderAvailable(folderId)) {
            updateBuilder.updateColumnValue("snooze_date", 0);
        }
        return updateBuilder.update();
    }

    /**
     * Collects the references of the messages about to move; if any exist, it snapshots them and
     * sets their container to the target folder id as a string.
     */
    private void updateMessageReferences(QueryBuilder<MailMessage, Integer> selectMessagesBuilder, long folderId) throws SQLException {
        List<MailMessage> messages = selectMessagesBuilder.query();
        List<MailEntityReference> refs = new ArrayList<>();
        for (MailMessage message : messages) {
            MailEntityReference ref = referenceRepository.queryByMessage(message);
            if (ref != null) {
                refs.add(ref);
            }
        }
        if (!refs.isEmpty()) {
            final Dao<MailEntityReference, Object> dbEntityReferenceDao = getDao(MailEntityReference.class);
            addUndoInfo("mail_entity_reference", MailEntityReference.class, buildMessageReferencesQuery(dbEntityReferenceDao));
            referenceRepository.updateContainerId(refs, String.valueOf(folderId));
        }
    }

    /**
     * Sets the requested change bit on moved rows not yet in the target folder, then clears the
     * sibling bits on the same rows. The result is the sum of both updates' counts, so 3 matching
     * rows give 6.
     */
    private int updateChangesBitmask(Dao<MailMessage, Integer> dbDao) throws SQLException {
        final String buildFlagExpression = BaseThreadsAndMailsDbCmd.buildFlagExpression("changes", getParams().mBitIndex, true);
        final long folderId = getParams().mFolderId;

        UpdateBuilder<MailMessage, Integer> updateBuilder = dbDao.updateBuilder();
        QueryBuilder<MailMessage, Integer> selectBuilder = dbDao.queryBuilder();
        // One Where object is shared by the update and the select, so the undo snapshot covers the
        // same rows.
        Where<MailMessage, Integer> updateWhere = filterByMessages(updateBuilder.where())
                .and()
                .ne("mFolder", folderId);
        updateBuilder.updateColumnExpression("changes", buildFlagExpression);
        updateBuilder.setWhere(updateWhere);
        selectBuilder.setWhere(updateWhere);
        addUndoInfo("mail_message", MailMessage.class, selectBuilder);
        int result = updateBuilder.update();

        // reset clears the column updates and the where, so the same filter is set again.
        updateBuilder.reset();
        updateBuilder.setWhere(updateWhere);
        // Clears the other change bits for the bit that was just set
        final Map<Integer, Boolean> bitsStateToReset = new HashMap<>();
        // Bits 2, 4 and 8 exclude one another here; any other index leaves the map empty.
        switch (getParams().mBitIndex) {
            case 2: {
                bitsStateToReset.put(4, false);
                bitsStateToReset.put(8, false);
                break;
            }
            case 4: {
                bitsStateToReset.put(2, false);
                bitsStateToReset.put(8, false);
                break;
            }
            case 8: {
                bitsStateToReset.put(2, false);
                bitsStateToReset.put(4, false);
                break;
            }
        }

        updateBuilder.updateColumnExpression("changes", buildBitmaskExpression("changes", bitsStateToReset));
        return result + updateBuilder.update();
    }

    /**
     * Lets MetaThreadUpdater read through this command's DAOs and record its changes in this
     * command's undo info.
     */
    private class DbCommandDaoProvider implements MetaThreadUpdater.DaoProvider {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> clazz) {
            return UpdateMailMessageMove.this.getDao(clazz);
        }

        @Override
        public <V> void recordChange(String tableName, Class<V> clazz, QueryBuilder<V, ?> builder) throws SQLException {
            UpdateMailMessageMove.this.addUndoInfo(tableName, clazz, builder);
        }
    }
}
