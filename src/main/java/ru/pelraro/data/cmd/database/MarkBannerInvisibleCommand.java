/*
 * Stores each given banner's close timestamp in its row, issuing one update per banner, matched by
 * id and run in array order.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.util.log.Log;

public class MarkBannerInvisibleCommand extends DatabaseCommandBase<AdvertisingBanner[], AdvertisingBanner, Integer> {

    private static final Log log = Log.getLog(MarkBannerInvisibleCommand.class);

    public MarkBannerInvisibleCommand(Context context, AdvertisingBanner[] banners) {
        super(context, AdvertisingBanner.class, banners);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingBanner, Integer> execute(Dao<AdvertisingBanner, Integer> dao) throws SQLException {
        try {

            // The first SQL or illegal-state failure ends the loop and is returned as an error
            // response instead of being thrown.
            for (AdvertisingBanner banner : getParams()) {
                UpdateBuilder<AdvertisingBanner, Integer> builder = dao.updateBuilder();
                builder.updateColumnValue("close_timestamp", banner.getCloseTimestamp())
                        .where()
                        .eq("id", banner.getId());
                builder.update();
            }

            log.d("AdvertisingUrls : " + Arrays.toString(getParams()));

            // The response carries the constant 1 rather than a count of updated rows.
            return new AsyncDbHandler.CommonResponse<>(1);
        } catch (SQLException | IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }
}
