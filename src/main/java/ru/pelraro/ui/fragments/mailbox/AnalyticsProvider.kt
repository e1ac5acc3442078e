/*
 * Declares a single call for reporting an analytics event tied to a message id.
 */
package ru.pelraro.ui.fragments.mailbox

interface AnalyticsProvider {

    fun trackEvent(eventId: AnalyticEventId, event: AnalyticEvent, messageId: String)
}
