/*
 * Turns promo feature DTOs into configs, dropping any entry whose title matches no Location. The
 * id, description, image URL, action, enabled flag and conditions are copied across. Each
 * condition's key, type and value become a Condition in the same order.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.logic.markdown.Condition
import ru.pelraro.mailapp.DTOConfiguration

class DTOPromoFeaturesMapper : DTOMapper<List<DTOConfiguration.Config.PromoFeatureConfig>, List<Configuration.PromoFeatureConfig>> {

    override fun map(from: List<DTOConfiguration.Config.PromoFeatureConfig>): List<Configuration.PromoFeatureConfig> {
        // Null results from toFeatureConfig are filtered out before requireNotNull, so that
        // assertion cannot fail here. The surviving entries keep their input order.
        return from
                .map { toFeatureConfig(it) }
                .filter { it != null }
                .map { requireNotNull(it) }
    }

    private fun toFeatureConfig(config: DTOConfiguration.Config.PromoFeatureConfig): Configuration.PromoFeatureConfig? {
        // The lookup key is the DTO title, not its id. A null result drops the whole entry.
        val location = Configuration.PromoFeatureConfig.Location.findByName(config.title)
        return if (location != null) {
            Configuration.PromoFeatureConfig(
                config.id,
                location,
                config.description,
                config.imageUrl,
                config.action,
                config.enabled!!,
                toConditions(config.conditions))
        } else null
    }

    private fun toConditions(list: List<DTOConfiguration.Config.PromoFeatureConfig.PromoFeatureConditions>): List<Condition> {
        return list.map { Condition(it.key, it.type, it.value) }
    }
}
