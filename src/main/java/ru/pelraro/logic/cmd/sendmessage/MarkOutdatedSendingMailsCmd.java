/*
 * Marks old unsent messages as OUTDATED. Rows still PENDING or in SENDING_EXCEPTION_ERROR are
 * changed when their create_date is at or before a cutoff derived from an age given in seconds.
 * The response carries the number of rows changed.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.utils.TimeUtils;

public class MarkOutdatedSendingMailsCmd
        extends DatabaseCommandBase<Long, SendMessagePersistParamsImpl, Long> {

    public MarkOutdatedSendingMailsCmd(Context context, long seconds) {
        // The age is stored as milliseconds. Example: 3600 seconds becomes 3,600,000 ms, which
        // getParams() later returns.
        super(context, SendMessagePersistParamsImpl.class, TimeUnit.SECONDS.toMillis(seconds));
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> execute(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        UpdateBuilder<SendMessagePersistParamsImpl, Long> builder = dao.updateBuilder();
        // The cutoff is TimeUtils.startOfDay applied to the current time minus the age, for
        // example now minus 3,600,000 ms.
        long threshold = TimeUtils.startOfDay(System.currentTimeMillis() - getParams());
        // Only rows in PENDING or SENDING_EXCEPTION_ERROR are changed; rows in any other state
        // keep it. le makes a create_date equal to the cutoff count as outdated.
        builder.updateColumnValue("state", SendMessageState.OUTDATED).where()
                .in("state", SendMessageState.PENDING, SendMessageState.SENDING_EXCEPTION_ERROR).and()
                .le("create_date", threshold);
        return new AsyncDbHandler.CommonResponse<>(builder.update());
    }

}
