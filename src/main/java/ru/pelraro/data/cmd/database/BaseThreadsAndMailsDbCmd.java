/*
 * Applies counter deltas from a CountersChangesDigest to thread representations, folders and meta
 * threads, and recomputes the unread total of an account. applyThreadChanges and
 * applyFolderChanges each pass the query selecting the affected rows to addUndoInfo before they
 * update those rows one at a time. applyFolderChanges also copies new totals into meta threads
 * when the folder is a system folder. Unread and flagged counts are clamped to the range from zero
 * to the message count. Static helpers build SQL bitmask expressions that set or clear flag bits.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.CountersChangesDigest;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * Since operations with mails and threads a lot alike - it is place, where threads & messages common operations live
 */
public abstract class BaseThreadsAndMailsDbCmd<P, R, ID> extends DatabaseCommandBase<P, R, ID> {
    /**
     * Kept so refreshAccountCounters can look up the CommonDataManager instance.
     */
    private final Context context;

    public BaseThreadsAndMailsDbCmd(Context context, Class<R> resultClass, P params) {
        super(context, resultClass, params);
        this.context = context;
    }

    /**
     * Loads every folder of the account, sums their unread counts through CommonDataManager and
     * stores that sum for the account. A SQLException is printed and swallowed, so the stored
     * total is then left unchanged.
     */
    protected void refreshAccountCounters(String account) {
        Dao<MailBoxFolder, Long> folderDao = getDao(MailBoxFolder.class);
        List<MailBoxFolder> folders = null;
        try {
            folders = folderDao.queryBuilder().where()
                    .eq("account", account)
                    .query();
            final CommonDataManager dataManager = CommonDataManager.getInstance(context);
            int unreadSum = dataManager.sumUnreadCount(folders);
            dataManager.updateUnreadCount(context, account, unreadSum);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the representations of every digest thread that belongs to the account. Only a
     * representation whose thread and folder pair is one of the digest bundles is changed, because
     * a thread can also have representations in folders the digest does not mention. For example,
     * messages 5, unread 2, primary delta -1 and secondary delta +3 give messages 4, unread
     * clamp(0, 4, 5) = 4 and unread true.
     */
    protected void applyThreadChanges(CountersChangesDigest digest, String account) throws SQLException {
        List<String> threadIds = new ArrayList<>();
        final Set<CountersChangesDigest.ThreadFolderBundle> allBundles = digest.getAllBundles();
        for (CountersChangesDigest.ThreadFolderBundle bundle : allBundles) {
            threadIds.add(bundle.getThreadId());
        }
        final Dao<MailThread, String> threadsDao = getDao(MailThread.class);
        final Dao<MailThreadRepresentation, Object> representationsDao = getDao(MailThreadRepresentation.class);

        final QueryBuilder<MailThread, String> threadsQueryBuilder = buildThreadsQuery(account, threadIds);
        // The threads query reaches addUndoInfo before buildRepresentationsQuery narrows it to the
        // id column for use as a subquery.
        addUndoInfo("mail_thread", MailThread.class, threadsQueryBuilder);
        final QueryBuilder<MailThreadRepresentation, Object> representationQueryBuilder = buildRepresentationsQuery(threadsQueryBuilder);
        addUndoInfo("mail_thread_representation", MailThreadRepresentation.class, representationQueryBuilder);
        final List<MailThreadRepresentation> representations = representationQueryBuilder.query();
        for (MailThreadRepresentation representation : representations) {
            MailThread thread = representation.getMailThread();
            final String threadId = thread.getId();
            long folderId = representation.getFolderId();
            if (allBundles.contains(new CountersChangesDigest.ThreadFolderBundle(threadId, folderId))) {
                // The message count takes the primary delta without clamping. The unread and
                // flagged counts are then clamped against this new count, so this line must run
                // first.
                representation.setMessagesCount(representation.getMessagesCount() + digest.getPrimaryCounter().getCountByBundle(threadId, folderId));
                representation.setUnreadCount(clamp(0, representation.getMessagesCount(), representation.getUnreadCount() + digest.getSecondaryCounter().getCountByBundle(threadId, folderId)));
                representation.setUnread(representation.getUnreadCount() > 0);
                representation.setFlaggedCount(clamp(0, representation.getMessagesCount(), representation.getFlaggedCount() + digest.getTertiaryCounter().getCountByBundle(threadId, folderId)));
                // Both rows are written once for each matching representation, so a thread with
                // several matching folders is updated several times.
                thread.resetLastModified();

                representationsDao.update(representation);

                threadsDao.update(thread);
            }
        }
    }

    /**
     * Matches representations whose mail_thread column is in the id column of the threads query.
     * selectColumns changes the builder that was passed in.
     */
    private QueryBuilder<MailThreadRepresentation, Object> buildRepresentationsQuery(QueryBuilder<MailThread, String> threadsQueryBuilder) throws SQLException {
        final Dao<MailThreadRepresentation, Object> representationsDao = getDao(MailThreadRepresentation.class);

        final QueryBuilder<MailThreadRepresentation, Object> representationQueryBuilder = representationsDao.queryBuilder();
        final Where<MailThreadRepresentation, Object> where = representationQueryBuilder.where();
        where.in("mail_thread", threadsQueryBuilder.selectColumns("id"));
        return representationQueryBuilder;
    }

    /**
     * Selects the folders whose _id is among all the digest ids and that belong to the account.
     */
    private QueryBuilder<MailBoxFolder, Integer> buildFoldersQuery(CountersChangesDigest digest, String account) throws SQLException {
        final Dao<MailBoxFolder, Integer> dao = getDao(MailBoxFolder.class);
        final QueryBuilder<MailBoxFolder, Integer> qb = dao.queryBuilder();
        qb.where().in("_id", digest.getAllIds()).and().eq("account", account);
        return qb;
    }

    /**
     * Returns the folder rows plus the meta thread rows that were updated. A folder whose primary
     * and secondary deltas are both zero is skipped, and the tertiary counter is not used for
     * folders. For example, messages 3 with delta -5 become 0, and unread 2 is then clamped to 0.
     */
    protected int applyFolderChanges(CountersChangesDigest digest, String account) throws SQLException {
        final Dao<MailBoxFolder, Integer> foldersDao = getDao(MailBoxFolder.class);
        final QueryBuilder<MailBoxFolder, Integer> foldersQb = buildFoldersQuery(digest, account);
        addUndoInfo("folder", MailBoxFolder.class, foldersQb);

        int updated = 0;
        for (MailBoxFolder folder : foldersQb.query()) {
            Long id = folder.getId();
            int messAcc = digest.getPrimaryCounter().getCountById(id.longValue());
            int unreadAdd = digest.getSecondaryCounter().getCountById(id.longValue());
            if (messAcc != 0 || unreadAdd != 0) {
                folder.setMessagesCount(Math.max(folder.getMessagesCount() + messAcc, 0));
                // The message count set on the line above is the upper bound for unread, so these
                // two setters cannot be swapped.
                folder.setUnreadCount(clamp(0, folder.getMessagesCount(), folder.getUnreadMessagesCount() + unreadAdd));
                folder.resetLastModified();
                updated += foldersDao.update(folder);
                // System folders copy their new totals into the matching meta threads.
                if (folder.isSystem()) {
                    updated += updateMetaThreadCounters(folder);
                }
            }
        }
        return updated;
    }

    /**
     * The Where built for the select query is reused as the filter of the UpdateBuilder, so undo
     * info and the update cover the same rows, found by account and folder id. Returns the number
     * of updated rows.
     */
    protected int updateMetaThreadCounters(MailBoxFolder folder) throws SQLException {
        final Dao<MetaThread, Object> metaTreadDao = getDao(MetaThread.class);

        final QueryBuilder<MetaThread, Object> runQb = metaTreadDao.queryBuilder();
        final Where<MetaThread, Object> where = runQb.where()
                .eq("account", folder.getAccountName())
                .and()
                .eq("folder_id", folder.getId());
        addUndoInfo("meta_threads", MetaThread.class, runQb);

        final UpdateBuilder<MetaThread, Object> ub = metaTreadDao.updateBuilder();
        ub.setWhere(where);
        ub.updateColumnValue("unread_count", folder.getUnreadMessagesCount());
        ub.updateColumnValue("messages_count", folder.getMessagesCount());
        return ub.update();
    }

    /**
     * The raw clause compares id with mail_thread_representation.mail_thread, so the final
     * statement must include that table, for example through a join, for it to resolve.
     */
    protected QueryBuilder<MailThread, String> buildThreadsWithRepresentationsQuery(String account) throws SQLException {
        final Dao<MailThread, String> threadsDao = getDao(MailThread.class);
        final QueryBuilder<MailThread, String> threadsQb = threadsDao.queryBuilder();
        final Where<MailThread, String> where = threadsQb.where();
        where.eq("account", account)
                .and()
                .raw(String.format("%s = %s.%s", "id", "mail_thread_representation", "mail_thread"));
        return threadsQb;
    }

    /**
     * Threads of the account whose _id is in ids.
     */
    protected QueryBuilder<MailThread, String> buildThreadsQuery(String account, Collection<String> ids) throws SQLException {
        final Dao<MailThread, String> threadsDao = getDao(MailThread.class);
        final QueryBuilder<MailThread, String> threadsQb = threadsDao.queryBuilder();
        final Where<MailThread, String> where = threadsQb.where();
        where.eq("account", account)
                .and()
                .in("_id", ids);
        return threadsQb;
    }

    /**
     * Wraps a single flag change as a one-entry map for buildBitmaskExpression.
     */
    public static String buildFlagExpression(String propertyName, int flag, boolean isSet) {
        final Map<Integer, Boolean> modifications = new HashMap<>();
        modifications.put(flag, isSet);
        return buildBitmaskExpression(propertyName, modifications);
    }

    /**
     * Clears the bits of the false entries and then ORs in the bits of the true entries. For
     * example, "flags" with {1: true, 3: false} gives setMask 2 and unsetMask 8, which yields "(
     * flags & (~ 8) | 2 )". Java uses only the low five bits of a shift distance, so a bit index
     * of 32 acts like 0.
     */
    public static String buildBitmaskExpression(String propertyName, Map<Integer, Boolean> modifications) {
        int setMask = 0;
        int unsetMask = 0;
        for (Map.Entry<Integer, Boolean> entry : modifications.entrySet()) {
            if (entry.getValue()) {
                setMask |= 1 << entry.getKey();
            } else {
                unsetMask |= 1 << entry.getKey();
            }
        }
        return "( " + propertyName + " & (~ " + unsetMask + ") | " + setMask + " )";
    }

    /**
     * The max check runs first, so if max is below min the result is max. For example, clamp(0, 4,
     * 5) returns 4.
     */
    private int clamp(int min, int max, int value) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }
}
