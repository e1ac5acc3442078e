/*
 * Copies the enabled, showOnLaunch and delay values of the DTO's newEmailPopup section into a
 * NewEmailPopupConfig, with no checks or defaults.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

class DTONewEmailPopupMapper : DTOMapper<DTOConfiguration.Config, Configuration.NewEmailPopupConfig> {
    override fun map(from: DTOConfiguration.Config): Configuration.NewEmailPopupConfig {
        return from.newEmailPopup.run { Configuration.NewEmailPopupConfig(enabled, showOnLaunch, delay) }
    }
}
