/*
 * Copies the two-step auth flags and settings into Configuration.TwoStepAuth, resolving method to
 * a LoginButtonPosition by case-insensitive name.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

class DTOTwoStepConfigMapper : DTOMapper<DTOConfiguration.Config.AuthFlow.TwoStepAuth, Configuration.TwoStepAuth> {

    override fun map(from: DTOConfiguration.Config.AuthFlow.TwoStepAuth): Configuration.TwoStepAuth =
            with(from) {
                // first throws NoSuchElementException when no constant name matches method,
                // ignoring case. An unknown value therefore fails the whole mapping rather than
                // falling back to a default.
                Configuration.TwoStepAuth(
                        enabled,
                        required,
                        Configuration.TwoStepAuth.LoginButtonPosition.values().first { it.name.equals(method, true) },
                        backupCodes,
                        remember,
                        resend,
                        prompt
                )
            }
}
