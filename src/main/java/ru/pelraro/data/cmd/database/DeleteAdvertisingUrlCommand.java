/*
 * Deletes one stored AdvertisingUrl, given as the command params, through its DAO.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DeleteAdvertisingUrlCommand", logLevel = Level.D)
public class DeleteAdvertisingUrlCommand extends DatabaseCommandBase<AdvertisingUrl, AdvertisingUrl, Integer> {

    public DeleteAdvertisingUrlCommand(Context context, AdvertisingUrl urlToDelete) {
        super(context, AdvertisingUrl.class, urlToDelete);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> execute(Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        try {
            // The DAO reports how many rows were removed, and that count becomes the response. SQL
            // and illegal-state failures come back as an error response instead of being thrown.
            return new AsyncDbHandler.CommonResponse<>(dao.delete(getParams()));
        } catch (SQLException | IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }
}
