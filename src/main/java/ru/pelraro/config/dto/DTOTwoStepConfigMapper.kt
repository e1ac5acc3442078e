package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

class DTOTwoStepConfigMapper : DTOMapper<DTOConfiguration.Config.AuthFlow.TwoStepAuth, Configuration.TwoStepAuth> {

    override fun map(from: DTOConfiguration.Config.AuthFlow.TwoStepAuth): Configuration.TwoStepAuth =
            with(from) {
                Configuration.TwoStepAuth(
                        loginButtonPosition = Configuration.TwoStepAuth.LoginButtonPosition.values().first { it.name.equals(buttonPosition, true) },
                        enabled = isEnabled,
                        skipDomainChooser = isSkipDomainChooser,
                        immediateAuth = isImmediateCodeAuthEnabled,
                        twoStepCodeAuth = isTwoStepCodeAuthEnabled,
                        useProviderInfo = isUseProviderInfo,
                        helpText = helpText
                )
            }
}
