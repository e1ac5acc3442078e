/*
 * Reads one page of an account's messages in one folder on the database executor. Outbox folders
 * are sorted by send date. Other folders are sorted by descending _id and, when the folder row
 * records a last message id, bounded below by it. The response carries the list and its size.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadMails")
public class LoadMails extends DatabaseCommandBase<LoadMailsParams<Long>, MailMessage, Integer> {

    private static final Log LOG = Log.getLog(LoadMails.class);

    public LoadMails(Context context, LoadMailsParams<Long> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> messageDao) throws SQLException {
        List<MailMessage> res;
        if (MailBoxFolder.isOutbox(getParams().getContainerId())) {
            res = queryOutbox(messageDao);
        } else {
            res = queryByFolder(messageDao);
        }
        LOG.d(String.format("Loaded %d messages in folder %d from DB.", res.size(), getParams().getContainerId()));
        return new AsyncDbHandler.CommonResponse<>(res, res.size());
    }

    private List<MailMessage> queryByFolder(Dao<MailMessage, Integer> messageDao) throws SQLException {
        QueryBuilder<MailMessage, Integer> queryBuilder = messageDao.queryBuilder();
        // Limit and offset come straight from the params, so with the widened params built by
        // LoadMailEntities this page starts at row 0.
        queryBuilder
                .orderBy("_id", false)
                .limit(Long.valueOf(getParams().getLimit()))
                .offset(Long.valueOf(getParams().getOffset()));
        String lastMessageId = findLastMessageId();
        Where<MailMessage, Integer> where = queryBuilder
                .where()
                .eq("mFolder", getParams()
                        .getContainerId())
                .and()
                .eq("account", getParams().getAccount());
        // Without a recorded last message id the page has no _id bound; with one, only rows whose
        // _id is at least that value are kept.
        if (lastMessageId != null) {
            where.and().ge("_id", lastMessageId);
        }
        return messageDao.query(queryBuilder.prepare());
    }

    /**
     * Among dated messages the order is ascending send_date, with descending _id breaking ties;
     * unlike the folder query, no last-message-id bound is applied.
     */
    private List<MailMessage> queryOutbox(Dao<MailMessage, Integer> messageDao) throws SQLException {
        // Messages with a zero send date are placed after the dated ones.
        return messageDao.query(
                messageDao
                .queryBuilder()
                .orderByRaw(String.format("CASE WHEN `%1$s` = 0 THEN 1 ELSE 0 END, `%1$s`",
                        "send_date"))
                .orderBy("_id", false)
                .limit(Long.valueOf(getParams().getLimit()))
                .offset(Long.valueOf(getParams().getOffset()))
                .where()
                .eq("mFolder", getParams().getContainerId())
                .and()
                .eq("account", getParams().getAccount())
                .prepare());
    }

    /**
     * Looks up the folder row by container id and account. It returns null when no such row
     * exists, or otherwise the folder's last message id, which may itself be null.
     */
    private String findLastMessageId() throws SQLException {
        List<MailBoxFolder> folders = getDao(MailBoxFolder.class).queryBuilder()
                .where()
                .eq("_id", getParams().getContainerId())
                .and()
                .eq("account", getParams().getAccount())
                .query();
        if (folders != null && folders.size() != 0) {
            MailBoxFolder folder = folders.get(0);
            return folder.getLastMessageId();
        }
        return null;
    }

}
