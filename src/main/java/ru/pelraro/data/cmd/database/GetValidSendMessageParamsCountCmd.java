/*
 * Counts the persisted send-message parameter rows whose state is anything other than
 * SENDING_EXCEPTION_ERROR, and returns the count in a database response. No parameters are read,
 * so null is passed as params.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;

public class GetValidSendMessageParamsCountCmd extends DatabaseCommandBase<Boolean, SendMessagePersistParamsImpl, Long> {

    public GetValidSendMessageParamsCountCmd(Context context) {
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> execute(
            Dao<SendMessagePersistParamsImpl, Long> paramsDao) throws SQLException {
        // countOf on the where runs a COUNT query with the ne condition, without loading rows; the
        // long result is narrowed to int for the response.
        int paramsCount = Long.valueOf(paramsDao.queryBuilder()
                .where()
                .ne("state", SendMessageState.SENDING_EXCEPTION_ERROR)
                .countOf())
                .intValue();
        return new AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long>(paramsCount);
    }
}
