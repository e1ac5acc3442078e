/*
 * Builds the mail-list payment plate settings. Plate entries are converted with
 * PayFromLetterPlate.from, and entries for which it returns null are dropped. Plates, ids and tags
 * become sets, so duplicates collapse, while the other values are copied as they are.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.mailapp.DTOConfiguration

class DTOMailsListPaymentPlatesMapper: DTOMapper<DTOConfiguration.Config.MailsListPaymentPlates, Configuration.MailsListPaymentPlatesConfig> {
    override fun map(from: DTOConfiguration.Config.MailsListPaymentPlates): Configuration.MailsListPaymentPlatesConfig {
        return Configuration.MailsListPaymentPlatesConfig(
            from.plates.mapNotNull { PayFromLetterPlate.from(it) }.toSet(),
            from.enabled,
            from.showBadge,
            from.limit,
            from.title,
            from.ids.toSet(),
            from.tags.toSet()
        )
    }
}
