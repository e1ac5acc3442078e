/*
 * Extends the URL replace: when the inherited execute returns a response without an exception,
 * AdsStatistic rows whose url matches any given item are deleted as well. The statistics delete
 * runs after the URL replace has run, so an SQLException from it reaches the caller after the URLs
 * were already replaced.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "InsertAndCleanAdvertisingUrlCommand")
public class InsertAndCleanAdvertisingUrlCommand extends InsertAdvertisingUrlCommand {

    protected InsertAndCleanAdvertisingUrlCommand(Context context, Collection<AdvertisingUrl> params) {
        super(context, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> execute(Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        final AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> response = super.execute(dao);

        if (!response.hasException()) {
            deleteStatistics(collectUrlStrings());
        }
        return response;
    }

    /**
     * Uses a DAO for AdsStatistic obtained from getDao, separate from the AdvertisingUrl DAO that
     * is passed to execute.
     */
    @SuppressWarnings("unchecked")
    private void deleteStatistics(Collection<String> urls) throws SQLException {
        Dao<AdsStatistic, Integer> adsStatisticDao = getDao(AdsStatistic.class);
        DeleteBuilder<AdsStatistic, Integer> deleteBuilder = adsStatisticDao.deleteBuilder();
        deleteBuilder.where().in("url", urls);
        deleteBuilder.delete();
    }
}
