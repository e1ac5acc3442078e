/*
 * Reads every saved outgoing message in the OUTDATED state, newest id first, for use in
 * notifications. Only the account, recipient, subject, id, state and error-message columns are
 * selected, which keeps the message bodies out of the query.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class SelectOutdatedSendingMessagesForNotification
        extends DatabaseCommandBase<Void, SendMessagePersistParamsImpl, Long> {

    public SelectOutdatedSendingMessagesForNotification(Context context) {
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> execute(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        QueryBuilder<SendMessagePersistParamsImpl, Long> builder = dao.queryBuilder()
                .selectColumns(getColumns()).orderBy("id", false);
        // Matches only rows whose state equals OUTDATED; an empty table, or a table with no such
        // rows, gives an empty list in the response.
        List<SendMessagePersistParamsImpl> params = builder.where().eq("state", SendMessageState.OUTDATED).query();
        return new AsyncDbHandler.CommonResponse<>(params);
    }

    /**
     * Names here must match the entity's column names. Fields not listed are not read, so callers
     * must not rely on them.
     */
    private String[] getColumns() {
        return new String[] {
                "account",
                "cc",
                "bcc",
                "to",
                "subject",
                "generated_param_id",
                "state",
                "sending_error_message" };
    }
}
