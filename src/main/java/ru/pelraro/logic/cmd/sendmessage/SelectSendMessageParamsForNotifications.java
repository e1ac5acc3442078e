/*
 * Reads the saved outgoing messages whose state is not EDIT, SENDING_EXCEPTION_ERROR or OUTDATED,
 * newest id first, for notifications about pending sends and their failures. Only a light set of
 * columns is selected. Unlike the outdated-message query, it also reads send_message_type.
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

public class SelectSendMessageParamsForNotifications
        extends DatabaseCommandBase<Void, SendMessagePersistParamsImpl, Long> {

    public SelectSendMessageParamsForNotifications(Context context) {
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl,
            Long> execute(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        QueryBuilder<SendMessagePersistParamsImpl, Long> builder = dao.queryBuilder()
                .selectColumns(getColumns()).orderBy("id", false);

        // Rows in the BAD_MESSAGE_ERROR, NO_AUTH_ERROR or SERVER_ERROR states are not excluded, so
        // they stay in the list together with their sending_error_message.
        List<SendMessagePersistParamsImpl> paramsList = builder.where()
                .notIn("state",
                        SendMessageState.SENDING_EXCEPTION_ERROR,
                        SendMessageState.EDIT,
                        SendMessageState.OUTDATED)
                .query();
        return new AsyncDbHandler.CommonResponse<>(paramsList);
    }

    /**
     * Message bodies are left out. Any field that a caller reads from these rows must be listed
     * here, or it is not loaded.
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
                "sending_error_message",
                "send_message_type"
        };
    }
}
