/*
 * Picks the AdsManagement enum constant whose name equals the config's region code upper-cased
 * under the English locale; valueOf throws IllegalArgumentException when no constant matches.
 */
package ru.pelraro.config.dto;

import androidx.annotation.NonNull;

import java.util.Locale;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOAdsManagementMapper implements DTOMapper<DTOConfiguration.Config, Configuration.AdsManagement> {
    @NonNull
    @Override
    public Configuration.AdsManagement map(DTOConfiguration.Config config) {
        return Configuration.AdsManagement.valueOf(config.getRegionCode().toUpperCase(Locale.ENGLISH));
    }
}
