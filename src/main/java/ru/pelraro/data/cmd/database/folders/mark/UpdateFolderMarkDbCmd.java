package ru.pelraro.data.cmd.database.folders.mark;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.data.cmd.database.MetaThreadUpdater;
import ru.pelraro.data.cmd.database.folders.FolderInfo;
import ru.pelraro.data.cmd.database.folders.UpdateFolderBase;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.utils.JsonUtils;

/**
 * Marks every message in the given folders as read/unread or flagged/unflagged in one pass, then
 * brings folder, thread and meta-thread counters in line with the new state.
 */
public class UpdateFolderMarkDbCmd extends UpdateFolderBase<UpdateFolderMarkParams, MailBoxFolder, Integer> {

	private final MarkOperation markOperation;
	private final String account;
	private final List<FolderInfo> folderInfos;
	private final List<Long> folderIds;

	/**
	 * Constructs an object which to update folder(s) according to mark params.
	 *
	 * @param context Android context.
	 * @param params  Mark operation type, account and list of folder infos.
	 */
	public UpdateFolderMarkDbCmd(Context context, UpdateFolderMarkParams params) {
		super(context, MailBoxFolder.class, params);
		markOperation = params.getOperation();
		folderInfos = params.getFolderInfos();
		// Relies on folderInfos being set on the line above; the ids keep the order of the infos,
		// and duplicates are kept as given.
		folderIds = collectFolderIds();
		account = params.getAccount();
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(@NonNull final Dao<MailBoxFolder, Integer> dao) throws SQLException {
		// The steps run in a fixed order: the changes bits are set before updateMessages rewrites
		// the columns, and counts are recalculated before the meta threads are rebuilt from them.
		int result = 0;
        // Must come first; it filters on the changes bit not yet being set, and later steps touch
        // the same rows.
        result += updateMessageChanges();
        result += updateMessagesByFolderInfo(account, folderInfos);
        result += updateMessagesByFolderIds(account, folderIds);
		result += updateThreadsByFolderIds(account, folderIds);
		result += updateThreadRepresentations(account, folderIds);
		result += updateFoldersById(account, folderIds);
        result += updateFoldersByIdAndRefresh(account, folderIds);
        // Has no row count to return, so the total covers only the steps above.
        updateMetaThreads();
		return new AsyncDbHandler.CommonResponse<>(result, getUndoHolder());
	}

	/**
	 * Updates the operation's bit in the changes bitmask of the messages of every folder
	 * whose id is not greater than the folder's last server message id.
	 * @return number of rows affected
	 */
	public int updateMessageChanges() throws SQLException {
        // Each folder gets its own UPDATE because the upper message id bound differs per folder.
        int result = 0;
        Dao<MailMessage, Integer> messageDao = getDao(MailMessage.class);
        for (FolderInfo info : folderInfos) {
            QueryBuilder<MailMessage, Integer> query = messageDao.queryBuilder();
            Where<MailMessage, Integer> where = query.where()
                    .eq("mFolder", info.getFolderId())
                    .and().eq("account", account)
                    // skip rows, that already has been marked
                    .and().raw(buildChangesMask(markOperation.getBitIndex()))
                    // only messages up to the last server message id
                    .and().le("_id", info.getServerLastMessageId().replace("-", ""));
            // Tracking is recorded before the update, so it captures the rows while they still
            // match the filter.
            addUndoInfo("mail_message", MailMessage.class, query);
            UpdateBuilder<MailMessage, Integer> builder = messageDao.updateBuilder();
            builder.setWhere(where);
            // Sets the operation's bit to false in changes for the matched rows.
            builder.updateColumnExpression("changes",
                    BaseThreadsAndMailsDbCmd.buildFlagExpression(
                            "changes",
                            markOperation.getBitIndex(),
                            false));
            result += builder.update();
        }
		return result;
	}

	@Override
	protected void prepareFolderUpdate(UpdateBuilder<MailBoxFolder, Long> builder) throws SQLException {
		// Writing 1 into both last-modified columns resets them, so the folder is not seen as up
		// to date with the server.
		builder.updateColumnValue("messages_last_modified", 1);
		builder.updateColumnValue("threads_last_modified", 1);
	}

	@Override
	protected void prepareMessageUpdate(UpdateBuilder<MailMessage, Integer> builder) throws SQLException {
		builder.updateColumnExpression("changes",
				BaseThreadsAndMailsDbCmd.buildFlagExpression("changes", markOperation.getBitIndex(), markOperation.getOperationResult()));
	}

	@Override
	protected void prepareMessageQuery(QueryBuilder<MailMessage, Integer> messagesQuery) {
	}

	@Override
	protected void prepareMessageUpdateWhere(Where<MailMessage, Integer> where, UpdateBuilder<MailMessage, Integer> updateBuilder) throws SQLException {
		switch (markOperation) {
			case UNREAD_UNSET:
			case UNREAD_SET:
				// is_new gets the operation's result, so UNREAD_SET and UNREAD_UNSET differ only
				// in that value.
				updateBuilder.updateColumnValue("is_new", getParams().getOperation().getOperationResult());
				break;
			case FLAG_UNSET:
			case FLAG_SET:
				updateBuilder.updateColumnValue("is_flagged", getParams().getOperation().getOperationResult());
				// Other operations change no message field beyond the changes bits.
				break;
		}
	}

	@Override
	protected int updateFolder(UpdateBuilder<MailBoxFolder, Integer> updateBuilder) throws SQLException {
		switch (markOperation) {
			case UNREAD_UNSET:
				updateBuilder.updateColumnValue("unread_count", 0);
				updateBuilder.updateColumnValue("unread_threads_count", 0);
				return updateBuilder.update();
			case UNREAD_SET:
				// Passes the column name as the value; whether it is applied as a column reference
				// or as a literal string depends on how UpdateBuilder binds it.
				updateBuilder.updateColumnValue("unread_count", "msg_count");
				updateBuilder.updateColumnValue("unread_threads_count", "threads_count");
				return updateBuilder.update();
			// Flag operations leave folder counters as they are.
			default:
				return 0;
		}
	}

	@Override
	protected int updateThread(UpdateBuilder<MetaThread, Long> updateBuilder) throws SQLException {
		switch (markOperation) {
			case UNREAD_UNSET:
				updateBuilder.updateColumnValue("unread_count", 0);
				updateBuilder.updateColumnValue("new_emails_count", 0);
				// Clearing unread also empties last_senders, stored as a JSON empty list.
				updateBuilder.updateColumnValue("last_senders", JsonUtils.toJsonString(Collections.emptyList()));
				return updateBuilder.update();
			case UNREAD_SET:
				updateBuilder.updateColumnValue("unread_count", "messages_count");
				updateBuilder.updateColumnValue("new_emails_count", "messages_count");
				return updateBuilder.update();
			default:
				return 0;
		}
	}

	/**
	 * Update a thread counters. Requests a subquery from the threads table in order to
	 * filter rows and update only that which belongs to the account.
	 */
    protected int updateThreadRepresentations(String account, List<Long> folderIds) throws SQLException {
		QueryBuilder<MailThreadRepresentation, Integer> query
				= this.<MailThreadRepresentation, Integer>getDao(MailThreadRepresentation.class).queryBuilder();
		Where<MailThreadRepresentation, Integer> where = buildThreadRepresentationWhere(query, account, folderIds);
        addUndoInfo("mail_thread_representation", MailThreadRepresentation.class, query);
		UpdateBuilder<MailThreadRepresentation, Integer> builder
				= this.<MailThreadRepresentation, Integer>getDao(MailThreadRepresentation.class).updateBuilder();
		builder.setWhere(where);
		updateThreadLengths(builder);
		return builder.update();
	}

	protected Where<MailThreadRepresentation, Integer> buildThreadRepresentationWhere(StatementBuilder<MailThreadRepresentation, Integer> builder, String account, List<Long> folderIds)
			throws SQLException {
		QueryBuilder<MailThread, Integer> queryBuilder = this.<MailThread, Integer>getDao(MailThread.class).queryBuilder();
		queryBuilder.where().eq("account", account);
		return builder.where()
				.in("folder_id", folderIds)
				.and()
				.in("mail_thread", queryBuilder.selectColumns("id"));
	}

	/**
	 * Update the length_unread or length_flagged value for the table, depending on the operation.
	 */
	protected void updateThreadLengths(UpdateBuilder<MailThreadRepresentation, Integer> builder) throws SQLException {
		switch (markOperation) {
			case UNREAD_UNSET:
				builder.updateColumnValue("length_unread", 0);
				break;
			case UNREAD_SET:
				// Setting unread or flagged fills the length with messages_count, since every
				// message in the thread now has that state.
				builder.updateColumnValue("length_unread", "messages_count");
				break;
			case FLAG_UNSET:
				builder.updateColumnValue("length_flagged", 0);
				break;
			case FLAG_SET:
				builder.updateColumnValue("length_flagged", "messages_count");
				break;
		}
	}

	/**
	 * One MetaThreadUpdater per folder; it shares this command's Daos and change tracking via
	 * DbDaoProvider.
	 */
	private void updateMetaThreads() throws SQLException {
	    DbDaoProvider daoProvider = new DbDaoProvider();
        for (long folderId : folderIds) {
            new MetaThreadUpdater(daoProvider, account, folderId, getContext()).update();
        }
    }

	private List<Long> collectFolderIds() {
		List<Long> result = new ArrayList<>(folderInfos.size());
		for (FolderInfo folderInfo : folderInfos) {
			result.add(folderInfo.getFolderId());
		}
		return result;
	}

    private String buildChangesMask(int bitIndex) throws SQLException {
        Where<MailMessage, Integer> where = this.<MailMessage, Integer>getDao(MailMessage.class)
                .queryBuilder()
                .where();
        // bitIndex must be 0..30, because 1 << 31 is negative and a shift of 32 or more wraps
        // around.
        int mask = 1 << bitIndex;
        where.raw("changes & " + mask + " != " + mask);
        return where.getStatement();
    }

    /**
     * Passed to {@link MetaThreadUpdater} so that it uses the Daos and change tracking of this command.
     */
    private class DbDaoProvider implements MetaThreadUpdater.DaoProvider {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> domainClass) {
            return UpdateFolderMarkDbCmd.this.getDao(domainClass);
        }

        @Override
        public <V> void recordChange(String tableName,
                                     Class<V> domainClass,
                                     QueryBuilder<V, ?> query) throws SQLException {
            UpdateFolderMarkDbCmd.this.addUndoInfo(tableName, domainClass, query);
        }
    }

}
