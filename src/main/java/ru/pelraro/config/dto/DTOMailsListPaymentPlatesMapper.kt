package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.mailapp.DTOConfiguration

class DTOMailsListPaymentPlatesMapper: DTOMapper<DTOConfiguration.Config.MailsListPaymentPlates, Configuration.MailsListPaymentPlatesConfig> {
    override fun map(from: DTOConfiguration.Config.MailsListPaymentPlates): Configuration.MailsListPaymentPlatesConfig {
        return Configuration.MailsListPaymentPlatesConfig(
            enabled = from.enabled.mapNotNull { PayFromLetterPlate.from(it) }.toSet(),
            isPreviewImageEnabled = from.isPreviewImageEnabled,
            isMapEnabled = from.isMapEnabled,
            mapZoom = from.mapZoom,
            payUrl = from.payUrl,
            allowedMerchants = from.allowedMerchants.toSet(),
            excludedMerchants = from.excludedMerchants.toSet()
        )
    }
}
