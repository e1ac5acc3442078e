/*
 * Maps each taxi DTO to exactly one TaxiPlateConfig, copying ids, title, icon URL and description.
 * Label and tag strings are converted to TemplateParam constants.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

class DTOTaxiPlateMapper : DTOMapper<List<DTOConfiguration.Config.TaxiV2>, List<Configuration.TaxiPlateConfig>> {

    override fun map(from: List<DTOConfiguration.Config.TaxiV2>): List<Configuration.TaxiPlateConfig> {
        return from.map { conf ->
            Configuration.TaxiPlateConfig(
                    conf.ids,
                    conf.title,
                    conf.labels.mapNotNull { toTemplateParam(it) },
                    conf.iconUrl,
                    conf.description,
                    conf.tags.mapNotNull { toTemplateParam(it) }
            )
        }
    }

    /**
     * Uses an exact, case-sensitive match against enum constant names. Unmatched strings return
     * null and are dropped by mapNotNull, so a list of only unknown values becomes empty.
     */
    private fun toTemplateParam(s: String): Configuration.TaxiPlateConfig.TemplateParam? {
        return Configuration.TaxiPlateConfig.TemplateParam.values().firstOrNull { it.name == s }
    }
}
