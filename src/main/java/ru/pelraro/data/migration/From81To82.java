/*
 * Deletes every row from eight advertising and filter tables while leaving their schemas in place.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;

public class From81To82 implements Migration {

    /**
     * ORMLite's DatabaseTableConfig.extractTableName resolves each table name from the entity
     * class's table configuration, so renaming an entity's table changes what gets cleared.
     */
    private final List<Class<?>> tableClasses = Arrays.asList(
            AdvertisingBanner.class,
            AdvertisingSettingsImpl.class,
            AdvertisingUrl.class,
            BannersContent.class,
            FilterCondition.class,
            Filter.class
    );

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        for (Class<?> tableClass : tableClasses) {
            database.execSQL("DELETE FROM " + DatabaseTableConfig.extractTableName(tableClass));
        }

        // These two tables have no entity class in the list, so they are cleared by literal name.
        database.execSQL("DELETE FROM `advertising_statistic` ; ");
        database.execSQL("DELETE FROM `advertising_banner_stat` ; ");
    }
}
