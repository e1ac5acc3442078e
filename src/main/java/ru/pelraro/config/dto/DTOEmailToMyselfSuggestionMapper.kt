/*
 * Builds the email-to-myself suggestion settings from the emailToMyselfSuggestions section of the
 * whole parsed config, passing its enabled and autoSuggest values in that constructor order.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

internal class DTOEmailToMyselfSuggestionMapper : DTOMapper<DTOConfiguration.Config, Configuration.EmailToMyselfSuggestionsConfig> {
    override fun map(from: DTOConfiguration.Config): Configuration.EmailToMyselfSuggestionsConfig {
        return from.emailToMyselfSuggestions.let {
            Configuration.EmailToMyselfSuggestionsConfig(
                it.enabled,
                it.autoSuggest
            )
        }
    }
}
