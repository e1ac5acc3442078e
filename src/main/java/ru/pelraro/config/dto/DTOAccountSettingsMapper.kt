/*
 * Converts account settings entries from the configuration DTO into AccountSettingsItem values,
 * dropping every entry whose value names no known item type.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration
import java.util.regex.Pattern

class DTOAccountSettingsMapper : DTOMapper<List<DTOConfiguration.Config.AccountSettings>, List<Configuration.AccountSettingsItem>> {

    override fun map(from: List<DTOConfiguration.Config.AccountSettings>): List<Configuration.AccountSettingsItem> {
        val result = mutableListOf<Configuration.AccountSettingsItem>()

        for (settings in from) {
            // Compares the DTO value with the Type enum constant names ignoring case, so a
            // lower-case value still matches; no match gives null and the entry is skipped.
            val type = Configuration.AccountSettingsItem.Type.values().find {
                it.name.equals(settings.value, true)
            }

            val item = type?.let {
                // The DTO type field is compiled as the regex; an invalid pattern throws
                // PatternSyntaxException out of map.
                Configuration.AccountSettingsItem(
                    it,
                    settings.name,
                    Pattern.compile(settings.type)
                )
            }
            item?.let { result.add(it) }
        }

        return result
    }
}
