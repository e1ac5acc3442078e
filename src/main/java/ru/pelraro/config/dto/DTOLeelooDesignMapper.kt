/*
 * Copies the LeelooDesign section of the parsed config into Configuration.LeelooDesign, passing
 * enabled, darkMode, screens, compact and animated by position, so this order must match that
 * constructor.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

internal class DTOLeelooDesignMapper: DTOMapper<DTOConfiguration.Config.LeelooDesign, Configuration.LeelooDesign> {
    override fun map(from: DTOConfiguration.Config.LeelooDesign): Configuration.LeelooDesign {
        return Configuration.LeelooDesign(
            from.enabled,
            from.darkMode,
            from.screens,
            from.compact,
            from.animated
        )
    }
}
