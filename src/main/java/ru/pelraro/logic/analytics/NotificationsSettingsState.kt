/*
 * Holds a snapshot of notification settings from both the app and the system. It reports that
 * snapshot as one analytics event, NotificationsSettings_State, whose parameters are the field
 * values as strings, keyed by the field names.
 */
package ru.pelraro.logic.analytics

import android.content.Context

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext

data class NotificationsSettingsState(
        val enabledApp: Boolean,
        val enabledSystem: Boolean,
        val enabledCommon: Boolean,
        val firstUsage: Boolean,
        val soundEnabledFromSystem: Boolean,
        val soundEnabledFromApp: String,
        val soundEnabled: Boolean,
        val enabledFilterSender: Boolean,
        val enabledFilterMessagesInFolders: Boolean,
        val enabledFilterSocial: Boolean,
        val enabledFilterNewsletter: Boolean
) {

    @Analytics
    fun sendToAnalytics(context: Context) {
        // All eleven fields go into the map, each converted with toString.
        val analyticsValues = mutableMapOf<String, String>()
        analyticsValues.put("enabledApp", enabledApp.toString())
        analyticsValues.put("enabledSystem", enabledSystem.toString())
        analyticsValues.put("enabledCommon", enabledCommon.toString())
        analyticsValues.put("firstUsage", firstUsage.toString())
        analyticsValues.put("soundEnabledFromSystem", soundEnabledFromSystem.toString())
        analyticsValues.put("soundEnabledFromApp", soundEnabledFromApp.toString())
        analyticsValues.put("soundEnabled", soundEnabled.toString())
        analyticsValues.put("enabledFilterSender", enabledFilterSender.toString())
        analyticsValues.put("enabledFilterMessagesInFolders", enabledFilterMessagesInFolders.toString())
        analyticsValues.put("enabledFilterSocial ", enabledFilterSocial.toString())
        analyticsValues.put("enabledFilterNewsletter", enabledFilterNewsletter.toString())

        // For a DummyContext there is no logger lookup and no event; the method simply returns.
        if (context is DummyContext) return
        // A logger is looked up for this context on every call, and the event name and map are
        // then sent together.
        val logger = AnalyticsLogger.getEventLogger(context)
        logger.logEvent("NotificationsSettings_State", analyticsValues)
    }
}
