/*
 * Builds the app-settings sync intervals by passing the DTO's interval, retries, batch size, page
 * size and max items, unchanged and in that order, to AppSettingsSyncIntervalsImpl.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.AppSettingsSyncIntervalsImpl;
import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOAppSyncSettingsMapper implements DTOMapper<DTOConfiguration.Config.AppSyncConfig, Configuration.AppSettingsSyncIntervals> {

    public Configuration.AppSettingsSyncIntervals map(DTOConfiguration.Config.AppSyncConfig appSyncConfig) {
        // Arguments are positional, so reordering them could swap values without a compile error
        // wherever their types match.
        return new AppSettingsSyncIntervalsImpl(
                appSyncConfig.getInterval(),
                appSyncConfig.getRetries(),
                appSyncConfig.getBatchSize(),
                appSyncConfig.getPageSize(),
                appSyncConfig.getMaxItems()
        );
    }
}
