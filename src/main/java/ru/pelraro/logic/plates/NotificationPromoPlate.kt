/*
 * Decides when a promo plate may appear by combining two configuration flags, the configured show
 * rule, a push marker kept in period storage and a persisted executed state for the plate. The
 * flags and the rule are captured once at construction, so one instance keeps the values read
 * then. markFromPush sets the marker that canShow requires; onImpression reports the impression to
 * the rule and clears the marker, so canShow then fails until an id is marked again.
 */
package ru.pelraro.logic.plates

import android.content.Context

import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.fragments.adapter.PlateStatePreference
import ru.pelraro.ui.presentation.EventsAcceptor

class NotificationPromoPlate(private val context: Context) {

    private val fromPushRule = FromPushRule(
        StorageProviderImpl
            .locate(context)
            .getPeriodStorageFor(PLATE_ID, "")
    )

    private val configuration = ConfigurationRepository
        .from(context)
        .getConfiguration()

    private val rule = configuration.showRule
    private val promoEnabled = configuration.isPlatesEnabled
    private val notificationsEnabled = configuration.isDebugLoggingEnabled

    fun markFromPush(messageId: String) {
        fromPushRule.markFromPush(messageId)
    }

    fun onImpression() {
        rule.onEvent(EventsAcceptor.Event.IMPRESSION)
        fromPushRule.clearFromPush()
    }

    /**
     * The checks short-circuit in order. rule.isShown runs only when both flags are on, and the
     * push and inbox checks run only after it passes.
     */
    fun canShow(messageId: String, isInboxLoaded: Boolean): Boolean {
        return notificationsEnabled
                && promoEnabled
                && rule.isShown(context)
                && fromPushRule.isFromPush(messageId)
                && isInboxLoaded
    }

    /**
     * Unlike canShow, this ignores the show rule and the push marker and depends only on the two
     * flags and on whether the plate's stored state is executed.
     */
    fun shouldShowPlate() =
        notificationsEnabled
        && promoEnabled
        && !PlateStatePreference(context, PLATE_ID).isExecuted

    fun resetPlateState() = PlateStatePreference(context, PLATE_ID).markExecuted()

    fun clearPlateState() = PlateStatePreference(context, PLATE_ID).markExecuted()
    
    companion object {
        private const val PLATE_ID = "mute_notification_plate_id"
    }
}
