/*
 * Forwards tracked analytics events to a listener, queuing them while none is attached and
 * replaying the queue in arrival order once one is set.
 */
package ru.pelraro.ui.fragments.mailbox

class AnalyticsProviderImpl : AnalyticsProvider {

    private data class Event(val eventId: AnalyticEventId, val event: AnalyticEvent, val messageId: String)

    private var listener: AnalyticsEventListener? = null
    /**
     * Filled only while the listener is null; emptied only when a non-null listener is set.
     */
    private val pendingEvents = mutableListOf<Event>()

    override fun trackEvent(
        eventId: AnalyticEventId,
        event: AnalyticEvent,
        messageId: String
    ) {
        val localListener = listener
        if (localListener != null) {
            dispatchEvent(localListener, eventId, event, messageId)
        } else {
            pendingEvents.add(Event(eventId, event, messageId))
        }
    }

    /**
     * Passing null detaches the listener so later events queue up; a non-null listener first
     * receives every queued event.
     */
    fun setListener(listener: AnalyticsEventListener?) {
        this.listener = listener
        val localListener = this.listener
        if (localListener != null) {
            pendingEvents.forEach { event ->
                dispatchEvent(localListener, event.eventId, event.event, event.messageId)
            }
            pendingEvents.clear()
        }
    }

    /**
     * Each event is delivered first, then the listener resets its state for that event id and
     * message.
     */
    private fun dispatchEvent(listener: AnalyticsEventListener, eventId: AnalyticEventId,
                              event: AnalyticEvent, messageId: String) {
        listener.onAnalyticsEvent(eventId, event, messageId)
        listener.resetAnalyticsEventState(eventId, messageId)
    }
}
