/*
 * execute runs its stages in a fixed order over one folder list. First it updates the messages
 * while counting the real changes into a digest. Then it updates the representations, applies the
 * digest and refreshes the account counters. Last, it rebuilds the meta threads of each folder.
 * The undo rows of every table are captured by query before that table's update, so the undo
 * holder keeps the old values. selectFolderIds is the one protected hook for changing which
 * folders are touched.
 */
package ru.pelraro.data.cmd.database.threads.mark;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.data.cmd.database.BaseThreadsDbCmd;
import ru.pelraro.data.cmd.database.MetaThreadUpdater;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.CountersChangesDigest;
import ru.pelraro.logic.cmd.MarkOperation;

/**
 * Marks whole threads read/unread or flagged/unflagged. The messages of the threads get the new
 * value, the thread representations get their unread or flagged length and the operation's change
 * bit, which SyncMarkedThreadsCmd later sends to the server, and the folder and meta-thread
 * counters follow. Every touched row is recorded for undo first.
 */
public class MarkThreadsDbCmd extends BaseThreadsDbCmd<MarkThreadsDbCmd.Params> {

    public MarkThreadsDbCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> execute(Dao<MailThreadRepresentation, Integer> representationDao) throws SQLException {
        final List<Long> folderIds = selectFolderIds();
        // With no folder or no thread id, the result is a count of 0 with no undo info, and
        // counters and meta threads are left untouched.
        if (folderIds.isEmpty() || getParams().getThreadIds().isEmpty()) {
            return new AsyncDbHandler.CommonResponse<>(0);
        }
        final CountersChangesDigest digest = new CountersChangesDigest();
        // The total adds the message rows and the representation rows updated; for example, 3
        // changed messages in one thread give 3 + 1 = 4.
        int count = markMessages(folderIds, digest);
        count += markRepresentations(representationDao, folderIds);
        // Counters are adjusted only after both updates, from the digest filled while the messages
        // still held their old values.
        applyFolderChanges(digest, getParams().getAccount());
        refreshAccountCounters(getParams().getAccount());
        // Meta threads are rebuilt last so they read the already updated rows.
        updateMetaThreads(folderIds);
        return new AsyncDbHandler.CommonResponse<>(count, getUndoHolder());
    }

    /**
     * Folders whose representations of the threads are marked: the folder of the params.
     */
    protected List<Long> selectFolderIds() throws SQLException {
        // By default only the params' folder. A subclass that returns more folders applies every
        // stage to each of them.
        return Collections.singletonList(getParams().getFolderId());
    }

    private int markMessages(List<Long> folderIds, CountersChangesDigest digest) throws SQLException {
        final Dao<MailMessage, Integer> messageDao = getDao(MailMessage.class);
        final MarkOperation operation = getParams().getOperation();
        // The column comes from the operation through a message stub, so one operation names
        // different columns for messages and representations.
        final String column = operation.getMarkableFieldName(MailMessage.stub());

        final QueryBuilder<MailMessage, Integer> query = messageDao.queryBuilder();
        // The query and the update are given the same filter, so the counted rows are exactly the
        // rows that get updated.
        applyMessageFilter(query.where(), folderIds, column);
        // The snapshot is taken before the update, while the rows still hold their old value.
        addUndoInfo("mail_message", MailMessage.class, query);
        // Only messages that do not hold the new value yet are counted, so the folder counters
        // move by the real number of changed messages.
        for (MailMessage message : query.query()) {
            accumulateDigest(digest, message);
        }

        final UpdateBuilder<MailMessage, Integer> update = messageDao.updateBuilder();
        applyMessageFilter(update.where(), folderIds, column);
        update.updateColumnValue(column, operation.getOperationResult());
        // Returns the number of message rows ORMLite reports as updated.
        return update.update();
    }

    /**
     * The ne condition skips messages that already hold the target value. For example, an
     * UNREAD_SET on a thread where 2 of 5 messages are already unread touches only the other 3.
     */
    private void applyMessageFilter(Where<MailMessage, Integer> where, List<Long> folderIds, String column) throws SQLException {
        where.eq("account", getParams().getAccount())
                .and()
                .in("mFolder", folderIds)
                .and()
                .in("mail_thread_id", getParams().getThreadIds())
                .and()
                .ne(column, getParams().getOperation().getOperationResult());
    }

    private void accumulateDigest(CountersChangesDigest digest, MailMessage message) {
        // Unread changes move the secondary counter and flag changes move the tertiary one, keyed
        // by thread and folder; each message adds exactly one step.
        switch (getParams().getOperation()) {
            case UNREAD_UNSET:
                digest.getSecondaryCounter().decrement(message.getMailThreadId(), message.getFolderId());
                break;
            case UNREAD_SET:
                digest.getSecondaryCounter().increment(message.getMailThreadId(), message.getFolderId());
                break;
            case FLAG_UNSET:
                digest.getTertiaryCounter().decrement(message.getMailThreadId(), message.getFolderId());
                break;
            case FLAG_SET:
                digest.getTertiaryCounter().increment(message.getMailThreadId(), message.getFolderId());
                break;
            // Any other operation leaves the digest unchanged, so no counter moves for it.
            default:
                break;
        }
    }

    /**
     * Setting a mark gives it to every message of the thread, so the length becomes the messages
     * count; clearing it sets the length to 0.
     */
    private int markRepresentations(Dao<MailThreadRepresentation, Integer> representationDao, List<Long> folderIds) throws SQLException {
        final MarkOperation operation = getParams().getOperation();
        final QueryBuilder<MailThreadRepresentation, Integer> query = representationDao.queryBuilder();
        applyRepresentationFilter(query.where(), folderIds);
        addUndoInfo("mail_thread_representation", MailThreadRepresentation.class, query);

        // Filtered like the snapshot query, so the undo info covers exactly the updated
        // representations.
        final UpdateBuilder<MailThreadRepresentation, Integer> update = representationDao.updateBuilder();
        applyRepresentationFilter(update.where(), folderIds);
        final String lengthColumn = operation.getMarkableFieldName(MailThreadRepresentation.stub());
        // Example: for a thread with messages_count 4, setting the mark gives length 4 and
        // clearing it gives 0.
        if (operation.getOperationResult()) {
            // The escaped column name is used as an expression, so each row copies its own
            // messages_count inside SQL.
            update.updateColumnExpression(lengthColumn, update.escapeColumnName("messages_count"));
        } else {
            update.updateColumnValue(lengthColumn, 0);
        }
        // buildFlagExpression is called with true for both directions; the direction itself is
        // held in the length column.
        update.updateColumnExpression("changes",
                BaseThreadsAndMailsDbCmd.buildFlagExpression("changes", operation.getBitIndex(), true));
        return update.update();
    }

    /**
     * Representations are matched through a subquery of thread row ids built from the account and
     * the server thread ids, because a representation stores only its thread reference.
     */
    private void applyRepresentationFilter(Where<MailThreadRepresentation, Integer> where, List<Long> folderIds) throws SQLException {
        where.in("folder_id", folderIds)
                .and()
                .in("mail_thread", buildThreadsQuery(getParams().getAccount(), getParams().getThreadIds()).selectColumns("id"));
    }

    private void updateMetaThreads(List<Long> folderIds) throws SQLException {
        final DbDaoProvider daoProvider = new DbDaoProvider();
        // One updater per folder, all sharing one provider, so every change they make is recorded
        // in this command's undo.
        for (long folderId : folderIds) {
            new MetaThreadUpdater(daoProvider, getParams().getAccount(), folderId, getContext()).update();
        }
    }

    /**
     * Lets the meta thread updater use this command's DAOs and undo recording.
     */
    private class DbDaoProvider implements MetaThreadUpdater.DaoProvider {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> clazz) {
            // Delegates to the outer command, so the updater works on the same DAOs as execute.
            return MarkThreadsDbCmd.this.getDao(clazz);
        }

        @Override
        public <V> void recordChange(String tableName, Class<V> clazz, QueryBuilder<V, ?> queryBuilder) throws SQLException {
            // Undo recorded here joins the same holder that execute returns.
            addUndoInfo(tableName, clazz, queryBuilder);
        }
    }

    public static class Params {
        private final MarkOperation operation;
        /**
         * Server thread ids in the caller's order; order and duplicates take part in equality.
         */
        private final List<String> threadIds;
        private final String account;
        private final long folderId;

        /**
         * The thread ids are the server ids ("_id") of the threads; they are copied.
         */
        public Params(MarkOperation operation, List<String> threadIds, String account, long folderId) {
            this.operation = operation;
            this.threadIds = new ArrayList<>(threadIds);
            this.account = account;
            this.folderId = folderId;
        }

        public MarkOperation getOperation() {
            return operation;
        }

        public List<String> getThreadIds() {
            return threadIds;
        }

        public String getAccount() {
            return account;
        }

        public long getFolderId() {
            return folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // The operation enum is compared by identity, and the thread list comparison depends
            // on order.
            return folderId == params.folderId &&
                    operation == params.operation &&
                    Objects.equals(threadIds, params.threadIds) &&
                    Objects.equals(account, params.account);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares.
            return Objects.hash(operation, threadIds, account, folderId);
        }
    }
}
