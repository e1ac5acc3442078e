/*
 * Copies the threshold and weight from the sender-karma DTO into a new
 * Configuration.SenderKarmaSettings, applying no validation or defaults.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOSenderKarmaSettings implements DTOMapper<DTOConfiguration.Config.SenderKarmaSettings, Configuration.SenderKarmaSettings> {
    @Override
    public Configuration.SenderKarmaSettings map(DTOConfiguration.Config.SenderKarmaSettings dto) {
        return new Configuration.SenderKarmaSettings(dto.getThreshold(), dto.getWeight());
    }
}
