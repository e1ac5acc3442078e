/*
 * Loads one saved outgoing message by its primary id, which is passed as the command params, using
 * the inherited loadParams.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class SelectSendMessagePersistParamsById extends LoadSendMessagePersistParamsCmd<Long> {

    public SelectSendMessagePersistParamsById(Context context, Long id) {
        super(context, id);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> execute(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        Where<SendMessagePersistParamsImpl, Long> where = dao.queryBuilder().where();
        // Whatever loadParams returns for the id filter is wrapped as is. Unlike the first-message
        // selector, there is no state filter and no account check.
        SendMessagePersistParamsImpl params = loadParams(dao, where.eq("id", getParams()));
        return new AsyncDbHandler.CommonResponse<>(params);
    }
}
