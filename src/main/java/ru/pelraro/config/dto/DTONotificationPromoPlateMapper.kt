/*
 * Builds the show rule for the notification-filter promo plate as an AND of three rules. The first
 * is an impression counter over a cooldown date period, the second a check keyed on the plate id,
 * and the third an impression counter over an all-time period. All three are keyed on the same
 * plate id and share one period storage.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.StorageProvider
import ru.pelraro.logic.plates.CompositeShowRuleAnd
import ru.pelraro.logic.plates.CounterRule
import ru.pelraro.logic.plates.Period
import ru.pelraro.logic.plates.PlateExecutedRule
import ru.pelraro.logic.plates.ShowRule
import ru.pelraro.mailapp.DTOConfiguration
import ru.pelraro.ui.presentation.EventsAcceptor
import ru.pelraro.utils.TimeProvider

class DTONotificationPromoPlateMapper(
        private val storageProvider: StorageProvider,
        private val time: TimeProvider) : DTOMapper<DTOConfiguration.Config.NotificationFilterPromo, ShowRule> {
    override fun map(from: DTOConfiguration.Config.NotificationFilterPromo): ShowRule {
        val rules = arrayListOf<ShowRule>()
        // Both storages use the same plate id and empty second argument, so the two counters and
        // both periods work on one shared record.
        val timestampStorage = storageProvider.getPeriodStorage("mute_notification_plate_id", "")
        val timestampStorageProvider = storageProvider.getPeriodStorageFor("mute_notification_plate_id", "")
        // The cooldown comes straight from the remote config. It is the only value here besides
        // limit that the DTO controls.
        val repeatPeriod = Period.DatePeriod(timestampStorage, 0, from.cooldown, time)
        rules.add(CounterRule(0,
                0,
                EventsAcceptor.Event.IMPRESSION,
                repeatPeriod,
                time,
                timestampStorageProvider
        ))
        // Uses the same id string as the storages, so the executed check and the counters refer to
        // one plate.
        rules.add(PlateExecutedRule(("mute_notification_plate_id")))
        val showPeriod = Period.EverPeriod(timestampStorage)
        // Passes limit minus one as the second argument. A limit of 3 passes 2, and a limit of 0
        // passes -1.
        rules.add(CounterRule(0,
                from.limit - 1,
                EventsAcceptor.Event.IMPRESSION,
                showPeriod,
                time,
                timestampStorageProvider
        ))
        return CompositeShowRuleAnd(*rules.toTypedArray())
    }
}
