/*
 * Reads the stored advertising parameters, keeping only the first AdvertisingParameters row the
 * query returns. The command needs no input, so it passes a null Void as its params.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "GetAdsParametersCommand")
public class GetAdsParametersCommand extends DatabaseCommandBase<Void, AdvertisingParameters, Integer> {
    private static final Log log = Log.getLog(GetAdsParametersCommand.class);

    public GetAdsParametersCommand(Context context) {
        super(context, AdvertisingParameters.class, (Void) null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingParameters, Integer> execute(Dao<AdvertisingParameters, Integer> dao) throws SQLException {
        AdvertisingParameters adsParameters = dao.queryBuilder().queryForFirst();
        // A found row is returned with a count of 1; an empty table gives a response holding only
        // 0 and no item.
        if (adsParameters != null) {
            return new AsyncDbHandler.CommonResponse<>(adsParameters, 1);
        }
        return new AsyncDbHandler.CommonResponse<>(0);
    }
}
