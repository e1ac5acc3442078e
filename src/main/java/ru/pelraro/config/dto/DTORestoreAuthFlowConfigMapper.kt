package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

class DTORestoreAuthFlowConfigMapper : DTOMapper<DTOConfiguration.Config.RestoreAuthFlowConfig, Configuration.RestoreAuthFlowConfig> {

    override fun map(from: DTOConfiguration.Config.RestoreAuthFlowConfig): Configuration.RestoreAuthFlowConfig {
        return Configuration.RestoreAuthFlowConfig(
                from.minimumDelay,
                from.timePoints.toList(),
                from.isEnabled,
                from.isForceServiceChooser,
                from.maxShowLimit)
    }
}
