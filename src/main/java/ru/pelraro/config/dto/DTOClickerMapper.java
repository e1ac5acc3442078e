/*
 * Copies a clicker config DTO's enabled flag, target and label, in that positional order, into a
 * new Configuration.ClickerSettings with no checks or defaults.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOClickerMapper implements DTOMapper<DTOConfiguration.Config.ClickerConfig, Configuration.ClickerSettings> {

    @Override
    public Configuration.ClickerSettings map(
            DTOConfiguration.Config.ClickerConfig clickerConfig) {
        return new Configuration.ClickerSettings(
                clickerConfig.getEnabled(),
                clickerConfig.getTarget(),
                clickerConfig.getLabel()
        );
    }
}
