/*
 * Converts the DTO dark theme section into a DarkThemeConfig, downgrading the automatic options
 * when the system dark theme is unsupported.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration
import ru.pelraro.util.DarkThemeUtils
import ru.pelraro.utils.SdkUtils

class DTODarkThemeConfigMapper : DTOMapper<DTOConfiguration.Config.DarkTheme, Configuration.DarkThemeConfig> {

    override fun map(from: DTOConfiguration.Config.DarkTheme): Configuration.DarkThemeConfig {
        // enabled must be non-null, as must auto where the system theme is supported, or !! throws
        // NullPointerException.
        val enabled = from.enabled!!
        // Following the system theme and "auto" are only honoured where the platform supports it
        val followSystem = if (SdkUtils.isSystemDarkThemeSupported()) from.auto!! else false
        // Any mode other than "auto" or "dark", including null, falls back to LIGHT, and so does
        // "auto" on an unsupported platform.
        val setting = when(from.mode) {
            "auto" -> if (SdkUtils.isSystemDarkThemeSupported()) DarkThemeUtils.DarkThemeSetting.AUTO else DarkThemeUtils.DarkThemeSetting.LIGHT
            "dark" -> DarkThemeUtils.DarkThemeSetting.DARK
            else -> DarkThemeUtils.DarkThemeSetting.LIGHT
        }
        return Configuration.DarkThemeConfig(enabled, followSystem, setting)
    }
}
