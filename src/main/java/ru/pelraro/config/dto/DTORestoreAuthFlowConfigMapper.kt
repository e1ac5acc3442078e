/*
 * Copies restore-auth settings field by field. codes is converted with toList, so the config holds
 * a List whatever collection type the DTO uses.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

class DTORestoreAuthFlowConfigMapper : DTOMapper<DTOConfiguration.Config.RestoreAuthFlowConfig, Configuration.RestoreAuthFlowConfig> {

    override fun map(from: DTOConfiguration.Config.RestoreAuthFlowConfig): Configuration.RestoreAuthFlowConfig {
        return Configuration.RestoreAuthFlowConfig(
                from.maxAttempts,
                from.codes.toList(),
                from.enabled,
                from.autoRestore,
                from.cooldown)
    }
}
