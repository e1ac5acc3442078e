/*
 * Converts push type DTOs into PushConfigurationType values by matching strings against enum
 * names. An entry whose name matches no PushMessageType configurationName is dropped entirely.
 * Unknown categories, bodies and actions are only skipped, so a type can survive with empty lists.
 */
package ru.pelraro.config.dto

import java.util.Locale
import ru.pelraro.config.PushConfigurationType
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.mailapp.DTOConfiguration
import ru.pelraro.util.push.NotificationUpdater

class DTOPushConfigurationMapper : DTOMapper<List<DTOConfiguration.Config.PushTypes>, List<PushConfigurationType>> {

    override fun map(from: List<DTOConfiguration.Config.PushTypes>): List<PushConfigurationType> {
        // mapNotNull drops an entry only when its lambda returns null, which happens when no
        // message type matches.
        return from.mapNotNull { pushType ->
            val messageType = NotificationUpdater.PushMessageType
                    .values()
                    .firstOrNull { it.configurationName == pushType.name }
            // Titles are upper-cased with English locale before an exact match on enum constant
            // names, so "foo" would match a constant FOO. Titles with no match vanish.
            val categories = pushType.titles
                    .map { category ->
                        MailItemTransactionCategory
                                .values()
                                .firstOrNull { it.name == category.toUpperCase(Locale.ENGLISH) }
                    }
                    .filterNotNull()
            // Categories are computed even when messageType is null, but they are discarded in
            // that case.
            val pushConfiguration: PushConfigurationType? = messageType?.let {
                PushConfigurationType(
                        messageType,
                        categories,
                        pushType.bodies.toPushActions(),
                        pushType.actions.toPushActions()
                )
            }
            pushConfiguration
        }
    }

    /**
     * Matches each string to a PushAction by exact, case-sensitive configurationName, unlike the
     * upper-cased category match. Both bodies and actions go through this, and unmatched strings
     * are removed.
     */
    private fun List<String>.toPushActions(): List<NotificationUpdater.PushAction> {
        return this
                .map { action ->
                    NotificationUpdater.PushAction
                            .values()
                            .firstOrNull { it.configurationName == action }
                }
                .filterNotNull()
    }
}
