/*
 * Removes all rows from each advertising table in a fixed list and returns the sum of what
 * clearing each table reported. The dao argument and the params, which are this command's own
 * class, are not used to choose what is cleared. The work runs on the executor registered as
 * "DATABASE".
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsMailCategoryEntity;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdsWhitelistEntity;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class ClearAdsContentCommand
        extends DatabaseCommandBase<Class<ClearAdsContentCommand>, BannersContent, Integer> {

    /**
     * Tables are cleared in this order, and only tables listed here are touched.
     */
    private final List<Class<?>> tableClasses = Arrays.asList(
            AdvertisingParameters.class,
            AdvertisingBanner.class,
            AdvertisingSettingsImpl.class,
            AdsProvider.class,
            AdsWhitelistEntity.class,
            AdsStatistic.class,
            AdLocation.class,
            BannersContent.class,
            Interstitial.class,
            AdsMailCategoryEntity.class,
            AdsCard.class,
            AdsCardImage.class);

    public ClearAdsContentCommand(Context context) {
        super(context, BannersContent.class, ClearAdsContentCommand.class);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // Selects the executor registered as "DATABASE".
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> execute(@NonNull Dao<BannersContent, Integer> dao) throws SQLException {
        int result = 0;
        for (Class<?> tableClass : tableClasses) {
            // Each table's own DAO supplies the connection source used to clear it.
            ConnectionSource connectionSource = getDao(tableClass).getConnectionSource();
            // Adds the value that TableUtils.clearTable returns for each table.
            result += TableUtils.clearTable(connectionSource, tableClass);
        }
        return new AsyncDbHandler.CommonResponse<>(result);
    }
}
