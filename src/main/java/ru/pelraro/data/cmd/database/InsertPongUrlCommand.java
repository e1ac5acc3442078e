/*
 * Inserts the given PongUrl as a new row and returns the row count that the DAO's create call
 * reports.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.PongUrl;

public class InsertPongUrlCommand extends DatabaseCommandBase<PongUrl, PongUrl, Integer> {

    public InsertPongUrlCommand(Context context, PongUrl pongUrl) {
        super(context, PongUrl.class, pongUrl);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PongUrl, Integer> execute(Dao<PongUrl, Integer> dao) throws SQLException {
        // create always attempts an insert and never an update, so a clashing key surfaces as an
        // SQLException.
        int result = dao.create(getParams());
        return new AsyncDbHandler.CommonResponse<>(result);
    }
}
