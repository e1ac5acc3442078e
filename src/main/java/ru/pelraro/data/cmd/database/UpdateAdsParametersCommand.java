/*
 * Saves an AdvertisingParameters object with createOrUpdate, which inserts or updates it by its
 * id, and returns the saved object.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "UpdateAdsParametersCommand")
public class UpdateAdsParametersCommand extends DatabaseCommandBase<AdvertisingParameters, AdvertisingParameters, Integer> {

    private static final Log log = Log.getLog(UpdateAdsParametersCommand.class);

    public UpdateAdsParametersCommand(Context context, AdvertisingParameters params) {
        super(context, AdvertisingParameters.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingParameters, Integer> execute(Dao<AdvertisingParameters, Integer> dao) throws SQLException {
        // The DAO writes the object returned by copy(), and that object, not the passed params, is
        // returned; the count is always reported as 1.
        AdvertisingParameters params = getParams().copy();
        dao.createOrUpdate(params);
        return new AsyncDbHandler.CommonResponse<>(params, 1);
    }
}
