/*
 * Copies the seven fields of an AMP config DTO, in order, into a new Configuration.AmpConfig
 * through its constructor.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOAmpConfigMapper implements DTOMapper<DTOConfiguration.Config.AmpConfig, Configuration.AmpConfig> {

    public Configuration.AmpConfig map(DTOConfiguration.Config.AmpConfig ampConfig) {
        // Arguments are positional, so their order must match the constructor's parameter order;
        // no value is checked or defaulted here.
        return new Configuration.AmpConfig(
                ampConfig.getEnabled(),
                ampConfig.getUrl(),
                ampConfig.getTemplate(),
                ampConfig.getVersion(),
                ampConfig.getCache(),
                ampConfig.getTtl(),
                ampConfig.getEndpoint()
        );
    }
}
