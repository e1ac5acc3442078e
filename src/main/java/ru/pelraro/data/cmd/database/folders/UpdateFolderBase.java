/*
 * Base for commands that change the folders, messages and meta threads of one account. Each
 * protected update method builds a Where and registers the matching rows for undo through
 * addUndoInfoNoCheck. It then attaches that same Where to an UpdateBuilder. Abstract hooks let
 * subclasses set columns, extend the filter or run the update themselves. Looping methods sum the
 * per-statement counts. updateFoldersByIdAndRefresh also recomputes the account's unread total
 * from all its folders.
 */
package ru.pelraro.data.cmd.database.folders;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateFolderBase")
public abstract class UpdateFolderBase<P, R, ID> extends DatabaseCommandBase<P, R, ID> {

    private final static Log log = Log.getLog(UpdateFolderBase.class);

    public UpdateFolderBase(Context context, Class<R> entityClass, P params) {
        super(context, entityClass, params);
    }

    /**
     * Runs one query and one update per FolderInfo, each touching the folder's messages that are
     * newer than its server last message id. For example, two folders updating 3 and 5 rows return
     * 8, and an empty list returns 0.
     */
    protected int updateMessagesByFolderInfo(String login, List<FolderInfo> folderInfo) throws SQLException {
        int res = 0;
        // Taken from the overridable getDaoForFolderInfoUpdate, unlike the other methods, which
        // call getDao3 directly.
        final Dao<MailMessage, Integer> dao = getDaoForFolderInfoUpdate(MailMessage.class);
        for (FolderInfo info : folderInfo) {
            final QueryBuilder<MailMessage, Integer> messageQb = dao.queryBuilder();
            final Where<MailMessage, Integer> messageWhere = buildMessageWhere(messageQb, info.getFolderId(),
                            login, info.getServerLastMessageId());
            // Undo is registered per folder before that folder's update runs.
            addUndoInfoNoCheck("mail_message", MailMessage.class, messageQb);
            final UpdateBuilder<MailMessage, Integer> messageUb = dao.updateBuilder();
            messageUb.setWhere(messageWhere);
            prepareMessageUpdate(messageUb);
            res += messageUb.update();
        }
        return res;
    }

    // Selects messages of the folder newer than the given id; ids are compared without dashes
    private Where<MailMessage, Integer> buildMessageWhere(StatementBuilder<MailMessage, Integer> builder,
                                                          long folderId,
                                                          String login,
                                                          String maxMessageId) throws SQLException {
        return builder
                .where()
                .eq("mFolder", folderId)
                .and()
                .eq("account", login)
                .and()
                .gt("_id", maxMessageId.replace("-", ""));
    }

    /**
     * Unlike updateMessagesByFolderInfo, all folders go through a single IN filter and one update
     * statement.
     */
    protected int updateMessagesByFolderIds(String login, List<Long> folderIds) throws SQLException {
        final Dao<MailMessage, Integer> dao = getDao3(MailMessage.class);
        final QueryBuilder<MailMessage, Integer> messageQb = dao.queryBuilder();
        final Where<MailMessage, Integer> messageWhere = messageQb.where()
                .in("mFolder", folderIds)
                .and()
                .eq("account", login);
        addUndoInfoNoCheck("mail_message", MailMessage.class, messageQb);
        // This hook receives the query after addUndoInfoNoCheck has already been called with it.
        prepareMessageQuery(messageQb);
        final UpdateBuilder<MailMessage, Integer> messageUb = dao.updateBuilder();
        messageUb.setWhere(messageWhere);
        // The hook gets both the shared Where and the builder, so it can narrow the filter as well
        // as set columns before update() runs.
        prepareMessageUpdateWhere(messageWhere, messageUb);
        return messageUb.update();
    }

    /**
     * Issues a separate update per folder id, with prepareFolderUpdate choosing the columns; an
     * empty list returns 0.
     */
    protected int updateFoldersById(String login, List<Long> folderIds) throws SQLException {
        int res = 0;
        final Dao<MailBoxFolder, Long> dao = getDao3(MailBoxFolder.class);
        for (long id : folderIds) {
            final QueryBuilder<MailBoxFolder, Long> folderQb = dao.queryBuilder();
            final Where<MailBoxFolder, Long> folderWhere = folderQb.where()
                    .eq("account", login)
                    .and()
                    .eq("_id", id);
            addUndoInfoNoCheck("folder", MailBoxFolder.class, folderQb);
            final UpdateBuilder<MailBoxFolder, Long> folderUb = dao.updateBuilder();
            folderUb.setWhere(folderWhere);
            prepareFolderUpdate(folderUb);
            res += folderUb.update();
        }
        return res;
    }

    protected int updateFoldersByIdAndRefresh(String login, List<Long> folderIds) throws SQLException {
        // The unread total is refreshed after the folder update, so it is computed from the
        // updated rows.
        int res = updateFoldersInList(login, folderIds);
        refreshFolderStats(login);
        return res;
    }

    private int updateFoldersInList(String login, List<Long> folderIds) throws SQLException {
        final Dao<MailBoxFolder, Integer> dao = getDao3(MailBoxFolder.class);
        final QueryBuilder<MailBoxFolder, Integer> folderQb = dao.queryBuilder();
        final Where<MailBoxFolder, Integer> folderWhere = folderQb.where()
                .in("_id", folderIds)
                .and()
                .eq("account", login);
        addUndoInfoNoCheck("folder", MailBoxFolder.class, folderQb);
        final UpdateBuilder<MailBoxFolder, Integer> folderUb = dao.updateBuilder();
        folderUb.setWhere(folderWhere);
        // The subclass hook both sets the columns and performs the update, and its return value is
        // the count.
        return updateFolder(folderUb);
    }

    /**
     * One update per folder id over all meta threads of that folder; updateThread performs each
     * update and returns its count.
     */
    protected int updateThreadsByFolderIds(String login, List<Long> folderIds) throws SQLException {
        int res = 0;
        final Dao<MetaThread, Long> metaThreadDao = getDao3(MetaThread.class);
        for (long id : folderIds) {
            final QueryBuilder<MetaThread, Long> threadQb = metaThreadDao.queryBuilder();
            final Where<MetaThread, Long> threadWhere = threadQb.where()
                    .eq("account", login)
                    .and()
                    .eq("folder_id", id);
            addUndoInfoNoCheck("meta_threads", MetaThread.class, threadQb);
            final UpdateBuilder<MetaThread, Long> threadUb = metaThreadDao.updateBuilder();
            threadUb.setWhere(threadWhere);
            res += updateThread(threadUb);
        }
        return res;
    }

    /**
     * Sums the unread counts of every folder of the account and stores the total through
     * CommonDataManager.
     */
    protected void refreshFolderStats(String login) {
        final Dao<MailBoxFolder, Integer> dao = getDao3(MailBoxFolder.class);
        try {
            final List<MailBoxFolder> folders = dao.queryBuilder()
                    .where()
                    .eq("account", login)
                    .query();
            final CommonDataManager manager = CommonDataManager.getInstance(getContext());
            final int unreadCount = manager.sumUnreadCount(folders);
            manager.updateUnreadCount(getContext(), login, unreadCount);
        } catch (SQLException e) {
            log.e(e.toString());
        }
    }

    /**
     * Hook applied to the message query of updateMessagesByFolderIds after undo registration.
     */
    protected abstract void prepareMessageQuery(QueryBuilder<MailMessage, Integer> messageQb) throws SQLException;

    /**
     * Sets the columns for each per-folder message update in updateMessagesByFolderInfo.
     */
    protected abstract void prepareMessageUpdate(UpdateBuilder<MailMessage, Integer> messageUb) throws SQLException;

    protected abstract void prepareMessageUpdateWhere(Where<MailMessage, Integer> messageWhere, UpdateBuilder<MailMessage, Integer> messageUb) throws SQLException;

    /**
     * Sets the columns for each per-id folder update in updateFoldersById.
     */
    protected abstract void prepareFolderUpdate(UpdateBuilder<MailBoxFolder, Long> folderUb) throws SQLException;

    protected abstract int updateFolder(UpdateBuilder<MailBoxFolder, Integer> folderUb) throws SQLException;

    protected abstract int updateThread(UpdateBuilder<MetaThread, Long> threadUb) throws SQLException;

    /**
     * Used only by updateMessagesByFolderInfo; subclasses can override it to supply a different
     * DAO there.
     */
    protected <T> Dao<T, Integer> getDaoForFolderInfoUpdate(Class<T> entityClass) {
        return getDao3(entityClass);
    }
}
