/*
 * Database command that lists the stored attachments of one mail for one account. It resolves the
 * mail id to the content row id and queries attachments by that row id. On each attachment it sets
 * a content object holding only the _id column. Errors, including a missing content row, are
 * returned as an exception response rather than thrown.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AccountAndIDParams;

public class SelectAttachments extends DatabaseCommandBase<AccountAndIDParams<String>, Attach, String> {

    public SelectAttachments(Context context, AccountAndIDParams<String> params) {
        super(context, Attach.class, params);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<Attach, String> execute(Dao<Attach, String> dao) {
        // The attachment DAO comes in as a parameter; the content DAO is fetched separately for
        // the two content lookups.
        final Dao<MailMessageContent, Integer> mailContentDao = getDao(MailMessageContent.class);
        try {
            // Throws SQLException when no content row matches, and the catch below turns that into
            // an exception response.
            int mailMessageRowId = getMailMessageRowId(mailContentDao);
            // Attachments reference their content through the mMessageContent_id column.
            List<Attach> result = dao.queryBuilder()
                    .where()
                    .eq("mMessageContent_id", mailMessageRowId)
                    .query();
            // Only _id is selected, so the content set on each attachment carries just that
            // column; it may be null when no row matches both id and account.
            MailMessageContent mailMessageContent  = mailContentDao.queryBuilder()
                    .selectColumns("_id")
                    .where()
                    .eq("id", mailMessageRowId)
                    .and()
                    .eq("account", getParams().getId())
                    .queryForFirst();
            for (Attach attach : result) {
                attach.setMessageContent(mailMessageContent);
            }
            return new AsyncDbHandler.CommonResponse<>(result);
        } catch (SQLException e1) {
            // Each failure type is wrapped the same way, so the caller sees hasException() instead
            // of a thrown error.
            return new AsyncDbHandler.CommonResponse<>(e1);
        } catch (InterruptedException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        } catch (IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    private int getMailMessageRowId(Dao<MailMessageContent, Integer> mailContentDao)
            throws SQLException, InterruptedException, IllegalStateException {
        // Matches the params' value against _id and the params' id against account, and returns
        // the row id of the first match.
        MailMessageContent currentMessage = mailContentDao.queryBuilder()
                .where()
                .eq("_id", getParams().getValue())
                .and()
                .eq("account", getParams().getId())
                .queryForFirst();
        if (currentMessage != null) {
            return currentMessage.getRowId();
        } else {
            throw new SQLException("Can`t find MailMessageContent for mailId = " + getParams().getValue() + ", account = " + getParams().getId());
        }
    }
}
