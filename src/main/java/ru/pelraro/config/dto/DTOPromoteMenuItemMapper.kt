/*
 * Builds a PromoteMenuItem from the menu promo DTO's title and url, passed through unchanged.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

class DTOPromoteMenuItemMapper : DTOMapper<DTOConfiguration.Config.MenuItemPromo, Configuration.PromoteMenuItem> {
    override fun map(from: DTOConfiguration.Config.MenuItemPromo): Configuration.PromoteMenuItem {
        return Configuration.PromoteMenuItem(from.title, from.url)
    }
}
