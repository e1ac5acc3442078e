/*
 * Moves the contents of a set of source folders into one target folder in the database, and
 * records undo information for each table it changes. The constructor precomputes the source
 * folder ids and a list holding the target id followed by the source ids. execute runs its steps
 * in a fixed order. First it writes the summed counts of all these folders onto the target folder
 * and its meta thread. Next come the base-class updates, shaped by the overridden prepare and
 * update hooks, followed by one MetaThreadUpdater pass per source folder. The return value is the
 * total of affected rows, together with the undo holder.
 */
package ru.pelraro.data.cmd.database.folders.move;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.data.cmd.database.MailEntityReferenceRepository;
import ru.pelraro.data.cmd.database.MetaThreadUpdater;
import ru.pelraro.data.cmd.database.folders.FolderInfo;
import ru.pelraro.data.cmd.database.folders.UpdateFolderBase;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailEntityContainerType;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.utils.JsonUtils;

public class UpdateFolderMoveDbCmd extends UpdateFolderBase<UpdateFolderMoveParams, MailBoxFolder, Integer> {
    private final MailEntityReferenceRepository referenceRepo;
    /**
     * The destination folder id, which is read from the params' getTimestamp() value.
     */
    private final long targetFolderId;
    private final String account;
    private final List<FolderInfo> folderInfos;
    private final List<Long> folderIds;
    /**
     * Holds the target id first and then every source id. It is used both for summing counts and
     * for updateFoldersById.
     */
    private final List<Long> allFolderIds = new ArrayList<>();

    /**
     * The field assignment order matters here, because collectFolderIds reads folderInfos, which
     * must already be set.
     */
    public UpdateFolderMoveDbCmd(Context context, UpdateFolderMoveParams params, ReferenceRepoFactory repoFactory) {
        super(context, MailBoxFolder.class, params);
        referenceRepo = repoFactory.createRepository(getDatabaseDaoProvider());
        targetFolderId = params.getTimestamp();
        folderInfos = params.getFolders();
        folderIds = collectFolderIds();
        allFolderIds.add(targetFolderId);
        allFolderIds.addAll(folderIds);
        account = params.getAccount();
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(@NonNull final Dao<MailBoxFolder, Integer> dao) throws SQLException {
        // updateFolderCounts runs first, so its sums read the folder counts before any later step
        // changes folder rows. updateMetaThreads runs last, after messages, threads and folders
        // have been updated.
        int result = 0;
        result += updateFolderCounts();
        result += updateMessagesByFolderInfo(account, folderInfos);
        result += updateMessagesByFolderIds(account, folderIds);
        result += updateThreadsByFolderIds(account, folderIds);
        result += updateFoldersById(account, allFolderIds);
        result += updateFoldersByIdAndRefresh(account, folderIds);
        updateMetaThreads();
        return new AsyncDbHandler.CommonResponse<>(result, getUndoHolder());
    }

    /**
     * Sums msg_count and unread_count over the target and all source folders, then writes the
     * totals onto the target. For example, a target with 3 messages and 1 unread, plus a source
     * with 5 and 2, ends up with 8 and 3.
     */
    private int updateFolderCounts() throws SQLException {
        Dao<MailBoxFolder, Long> folderDao = getDao(MailBoxFolder.class);
        QueryBuilder<MailBoxFolder, Long> folderQuery = folderDao.queryBuilder();
        QueryBuilder<MailBoxFolder, Long> folderSumQuery = folderDao.queryBuilder();
        folderSumQuery.where()
                .eq("account", account).and()
                .in("_id", allFolderIds);
        folderSumQuery.selectRaw(
                "SUM(msg_count)",
                "SUM(unread_count)");
        GenericRawResults<String[]> results = folderDao.queryRaw(folderSumQuery.prepareStatementString());
        // The raw SUM query returns one row of two strings, which are parsed as message and unread
        // totals.
        String[] sums = results.getFirstResult();
        int messagesCount = Integer.parseInt(sums[0]);
        int unreadCount = Integer.parseInt(sums[1]);
        UpdateBuilder<MailBoxFolder, Long> folderUpdate = folderDao.updateBuilder();
        Where<MailBoxFolder, Long> folderWhere = folderQuery.where()
                .eq("account", account).and()
                .eq("_id", targetFolderId);
        // Undo info is recorded from the same query whose Where drives the update, and it is
        // recorded before update() runs, so the old target row is captured.
        addUndoInfo("folder", MailBoxFolder.class, folderQuery);
        folderUpdate.setWhere(folderWhere);
        folderUpdate.updateColumnValue("msg_count", messagesCount);
        folderUpdate.updateColumnValue("unread_count", unreadCount);
        // The result counts both the folder row and any meta thread rows that were updated.
        return folderUpdate.update() + updateMetaThreadCounts(messagesCount, unreadCount);
    }

    /**
     * Copies the new totals onto every meta thread row of the target folder. If no such row
     * exists, nothing is updated, no undo info is recorded, and the method returns 0.
     */
    private int updateMetaThreadCounts(int messagesCount, int unreadCount) throws SQLException {
        Dao<MetaThread, Long> threadDao = getDao(MetaThread.class);
        QueryBuilder<MetaThread, Long> threadQuery = threadDao.queryBuilder();
        Where<MetaThread, Long> threadWhere = threadQuery.where()
                .eq("account", account).and()
                .eq("folder_id", targetFolderId);
        MetaThread threadMerge = threadQuery.queryForFirst();
        if (threadMerge != null) {
            addUndoInfo("meta_threads", MetaThread.class, threadQuery);
            UpdateBuilder<MetaThread, Long> threadUpdate = threadDao.updateBuilder();
            threadUpdate.setWhere(threadWhere);
            threadUpdate.updateColumnValue("messages_count", messagesCount);
            // new_emails_count and unread_count both receive the unread total.
            threadUpdate.updateColumnValue("new_emails_count", unreadCount);
            threadUpdate.updateColumnValue("unread_count", unreadCount);
            return threadUpdate.update();
        }
        return 0;
    }

    @Override
    protected void prepareFolderUpdate(UpdateBuilder<MailBoxFolder, Long> builder) throws SQLException {
        // Marks the affected folders as not synced and sets both last-modified columns to 1.
        builder.updateColumnValue("is_synced", false);
        builder.updateColumnValue("messages_last_modified", 1);
        builder.updateColumnValue("threads_last_modified", 1);
    }

    @Override
    protected void prepareMessageUpdate(final UpdateBuilder<MailMessage, Integer> builder) throws SQLException {
        // Passes a mask map to the shared bitmask helper, with mask 4 mapped to true and masks 2
        // and 8 mapped to false, to rewrite the changes column in place.
        Map<Integer, Boolean> masks = new HashMap<>();
        masks.put(4, true);
        masks.put(2, false);
        masks.put(8, false);
        builder.updateColumnExpression("changes", BaseThreadsAndMailsDbCmd.buildBitmaskExpression("changes", masks));
    }

    @Override
    protected void prepareMessageQuery(QueryBuilder<MailMessage, Integer> messagesQuery) throws SQLException {
        // moveReferences runs the query immediately, so it acts on whichever messages match at the
        // moment the base class calls this hook.
        moveReferences(messagesQuery);
    }

    @Override
    protected void prepareMessageUpdateWhere(Where<MailMessage, Integer> messagesWhere, UpdateBuilder<MailMessage, Integer> messagesUpdateBuilder) throws SQLException {
        // Every matched message is reassigned to the target folder. Its snooze date is also
        // cleared when the target folder does not allow reminders.
        messagesUpdateBuilder.updateColumnValue("mFolder", targetFolderId);
        if (!MailBoxFolder.isReminderAvailable(targetFolderId)) {
            messagesUpdateBuilder.updateColumnValue("snooze_date", 0);
        }
    }

    @Override
    protected int updateFolder(UpdateBuilder<MailBoxFolder, Integer> folderUpdate) throws SQLException {
        // Writes zero counts on the folder rows that the base class passes in; the combined totals
        // were already stored on the target by updateFolderCounts.
        folderUpdate.updateColumnValue("msg_count", 0);
        folderUpdate.updateColumnValue("unread_count", 0);
        return folderUpdate.update();
    }

    @Override
    protected int updateThread(UpdateBuilder<MetaThread, Long> metaThreadUpdate) throws SQLException {
        // Resets counts to zero and stores empty lists, serialized with JsonUtils, for the sender
        // and domain columns.
        metaThreadUpdate.updateColumnValue("unread_count", 0);
        metaThreadUpdate.updateColumnValue("last_senders", JsonUtils.toJsonString(Collections.emptyList()));
        metaThreadUpdate.updateColumnValue("last_domains", JsonUtils.toJsonString(Collections.emptyList()));
        metaThreadUpdate.updateColumnValue("new_emails_count", 0);
        metaThreadUpdate.updateColumnValue("messages_count", 0);
        return metaThreadUpdate.update();
    }

    private void moveReferences(QueryBuilder<MailMessage, Integer> messagesQuery) throws SQLException {
        // Looks up the reference of each affected message and skips messages that have none. Undo
        // info is recorded only when at least one reference was found, and before the container id
        // is rewritten.
        List<MailMessage> affectedMessages = messagesQuery.query();
        List<MailEntityReference> referencesToUpdate = new ArrayList<>();
        for (MailMessage affectedMessage : affectedMessages) {
            MailEntityReference reference = referenceRepo.queryByMessage(affectedMessage);
            if (reference != null) {
                referencesToUpdate.add(reference);
            }
        }
        if (!referencesToUpdate.isEmpty()) {
            addUndoInfo("mail_entity_reference", MailEntityReference.class, buildReferenceQuery(getDao(MailEntityReference.class)));
            // The new container id is the target folder id written as a decimal string.
            referenceRepo.updateContainerId(referencesToUpdate, String.valueOf(targetFolderId));
        }
    }

    /**
     * Selects every message reference of this account whose container is one of the source
     * folders. It is used only to capture undo state.
     */
    private QueryBuilder<MailEntityReference, Object> buildReferenceQuery(Dao<MailEntityReference, Object> dao) throws SQLException {
        QueryBuilder<MailEntityReference, Object> query = dao.queryBuilder();
        query.where()
                .eq("account", account).and()
                .eq("entity_type", MailEntityType.MESSAGE).and()
                .eq("container_type", MailEntityContainerType.FOLDER).and()
                .in("container_id", folderIds);
        return query;
    }

    private void updateMetaThreads() throws SQLException {
        // A single provider is shared by all updaters, so their DAO access and change records go
        // through this command.
        DbDaoProvider daoProvider = new DbDaoProvider();
        for (long folderId : folderIds) {
            new MetaThreadUpdater(daoProvider, account, folderId, getContext()).update();
        }
    }

    /**
     * Keeps the order of folderInfos, with one id per entry.
     */
    private List<Long> collectFolderIds() {
        List<Long> folders = new ArrayList<>(folderInfos.size());
        for (FolderInfo info : folderInfos) {
            folders.add(info.getFolderId());
        }
        return folders;
    }

    /**
     * Passed to {@link MetaThreadUpdater} so that it uses the Daos and change tracking of this command.
     */
    private class DbDaoProvider implements MetaThreadUpdater.DaoProvider {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> domainClass) {
            return UpdateFolderMoveDbCmd.this.getDao(domainClass);
        }

        @Override
        public <V> void recordChange(String tableName,
                                     Class<V> domainClass,
                                     QueryBuilder<V, ?> query) throws SQLException {
            // Forwards change records into this command's undo info, so changes made by
            // MetaThreadUpdater can be undone with the rest of the move.
            UpdateFolderMoveDbCmd.this.addUndoInfo(tableName, domainClass, query);
        }
    }
}
