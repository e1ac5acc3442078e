/*
 * Copies the prebid section's enabled flag, ad unit and placement straight into a PrebidConfig,
 * adding no validation or defaults.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration.PrebidConfig;
import ru.pelraro.mailapp.DTOConfiguration.Config.Prebid;

public class DTOPrebidConfigMapper implements DTOMapper<Prebid, PrebidConfig> {

    @Override
    public PrebidConfig map(Prebid source) {
        return new PrebidConfig(source.getEnabled(), source.getAdUnit(), source.getPlacement());
    }
}
