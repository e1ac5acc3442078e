/*
 * Switches every stored send-message row whose state is OUTDATED back to PENDING, across all
 * accounts. The response carries the number of rows changed. It reverses what
 * MarkOutdatedSendingMailsCmd does.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class MarkAllOutdatedMailsAsPendingCmd extends DatabaseCommandBase<Void, SendMessagePersistParamsImpl, Long> {
    public MarkAllOutdatedMailsAsPendingCmd(Context context) {
        // Takes no params; the update below does not read them.
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> execute(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        UpdateBuilder<SendMessagePersistParamsImpl, Long> builder = dao.updateBuilder();
        // The filter is on state alone, so rows of every account are affected.
        builder.updateColumnValue("state", SendMessageState.PENDING).where()
                .eq("state", SendMessageState.OUTDATED);
        return new AsyncDbHandler.CommonResponse<>(builder.update());
    }
}
