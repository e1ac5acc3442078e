/*
 * Converts pulsar promo entries to configs, keeping only those whose id PayFromLetterPlate.from
 * resolves to a plate. Entries keep their input order, and unresolved ids are dropped silently.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.mailapp.DTOConfiguration

class DTOPayFromLetterPlatePulsarPromoMapper : DTOMapper<List<DTOConfiguration.Config.PayFromLetterPlatesPulsarPromo>, List<Configuration.PayFromLetterPlatePulsarPromoConfig>?> {

	override fun map(from: List<DTOConfiguration.Config.PayFromLetterPlatesPulsarPromo>): List<Configuration.PayFromLetterPlatePulsarPromoConfig>? {
		val configList = mutableListOf<Configuration.PayFromLetterPlatePulsarPromoConfig>()
		from.forEach {
			PayFromLetterPlate.from(it.id)?.let { plate ->
				configList.add(Configuration.PayFromLetterPlatePulsarPromoConfig(plate, it.plates))
			}
		}
		// An empty or fully unresolved input yields an empty list, never null.
		return configList
	}
}
