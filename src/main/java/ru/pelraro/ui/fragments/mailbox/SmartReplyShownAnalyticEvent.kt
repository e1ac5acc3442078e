/*
 * Sends MessageView_SmartReplyShown_View with a single stage parameter, "true" or "false" taken
 * from shown, through the context's event logger; nothing is sent for a DummyContext.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext

class SmartReplyShownAnalyticEvent(val shown: Boolean) : AnalyticEvent {
    @Analytics
    override fun sendAnalytics(context: Context?) {
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["stage"] = shown.toString()
        if (context !is DummyContext) {
            AnalyticsLogger.getEventLogger(context).logEvent("MessageView_SmartReplyShown_View", params)
        }
    }
}
