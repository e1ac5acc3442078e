/*
 * Sends a MessageViewScroll_Event with no parameters through the event logger for the given
 * context, unless that context is a DummyContext; a null context is passed on as is.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext

class MessageViewScrollAnalyticEvent: AnalyticEvent {
    @Analytics
    override fun sendAnalytics(context: Context?) {
        val params: MutableMap<String, String?> = LinkedHashMap()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("MessageViewScroll_Event", params)
        }
    }
}
