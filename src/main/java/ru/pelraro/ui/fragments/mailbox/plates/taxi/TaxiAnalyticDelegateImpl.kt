/*
 * Builds and sends analytics events for the taxi address plate shown with a mail message. Each
 * track method builds a string map whose "days" value comes from the message's send date and whose
 * "time" value comes from the taxi arrival date in the taxi metadata, both bucketed by
 * formatRange. Events are dropped when the context is a DummyContext, but the parameters are built
 * first, so message content must be present for every call.
 */
package ru.pelraro.ui.fragments.mailbox.plates.taxi

import android.content.Context
import androidx.annotation.Keep
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.logic.content.MetaTaxi
import ru.pelraro.ui.fragments.mailbox.MailMessageContentProvider
import ru.pelraro.utils.TimeProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class TaxiAnalyticDelegateImpl(
    private val login: String,
    private val timeProvider: TimeProvider,
    private val provider: MailMessageContentProvider
) : TaxiAnalyticDelegate {

    /**
     * Read fresh on every access and throws if the provider has no message content yet.
     */
    private val sendDate get() = provider.messageContent!!.sendDate

    private val taxiMeta: MetaTaxi get() = provider.messageContent!!.taxiMeta

    @Analytics
    override fun trackCallTaxiView(context: Context) {
        val params = mutableMapOf<String, String>().apply {
            put("days", resolveDays())
            put("time", resolveHours())
        }
        // The parameters are already resolved at this point, so a DummyContext still evaluates
        // days and time before returning.
        when (context) {
            is DummyContext -> return
            else -> AnalyticsLogger.from(context).logEvent("AddressPlateCallTaxi_View", params)
        }
    }

    @Analytics
    override fun trackPlateView(context: Context) {
        // viewEventParams gets only days and time, while analyticsData also carries city and
        // account; each map goes to a different logger call.
        val viewEventParams = mutableMapOf<String, String>()
        val analyticsData = mutableMapOf<String, String>().apply {
            // A null locale is sent as the text "null".
            put("city", resolveCity().toString())
            put("account", resolveLogin())
            resolveDays().apply {
                put("days", this)
                viewEventParams.put("days", this)
            }
            resolveHours().apply {
                put("time", this)
                viewEventParams.put("time", this)
            }
        }

        when (context) {
            is DummyContext -> return
            else -> {
                val logger = AnalyticsLogger.from(context)
                logger.logEvent("AddressPlate_View", viewEventParams)
                // This is the same event name, but the fuller map with city and account goes to
                // logEventSilently.
                logger.logEventSilently("AddressPlate_View", analyticsData)
            }
        }
    }

    @Analytics
    override fun trackTaxiClick(context: Context) {
        val params = mutableMapOf<String, String>().apply {
            // trackMarketClick and trackMapClick differ from this only in the "click" value.
            put("click", "taxi")
            put("days", resolveDays())
            put("time", resolveHours())
        }
        when (context) {
            is DummyContext -> return
            else -> AnalyticsLogger.from(context).logEvent("AddressPlate_Action", params)
        }
    }

    @Analytics
    override fun trackMarketClick(context: Context) {
        val params = mutableMapOf<String, String>().apply {
            put("click", "market")
            put("days", resolveDays())
            put("time", resolveHours())
        }
        when (context) {
            is DummyContext -> return
            else -> AnalyticsLogger.from(context).logEvent("AddressPlate_Action", params)
        }
    }

    @Analytics
    override fun trackMapClick(context: Context) {
        val params = mutableMapOf<String, String>().apply {
            put("click", "map")
            put("days", resolveDays())
            put("time", resolveHours())
        }
        when (context) {
            is DummyContext -> return
            else -> AnalyticsLogger.from(context).logEvent("AddressPlate_Action", params)
        }
    }

    @Keep
    private fun resolveCity(): String? {
        return taxiMeta.locale
    }

    @Keep
    private fun resolveLogin(): String {
        return login
    }

    @Keep
    private fun resolveDays(): String {
        // Counts whole days since sending; convert truncates toward zero, so mail dated less than
        // a day ahead still counts as 0.
        val days = TimeUnit.DAYS.convert(
            timeProvider.currentTimeMillis() - sendDate,
            TimeUnit.MILLISECONDS
        )
        // Bounds are 0..29, then 30 and 60, so 5 days gives "[5, 6]", 45 gives "[30, 60]" and 90
        // gives "60+".
        val myTrackerRangeDays = (0 until 30).asSequence() + 30 + 60
        return when {
            days < 0 -> "FUTURE_MAIL"
            else -> myTrackerRangeDays.formatRange(days.toInt())
        }
    }

    @Keep
    private fun resolveHours(): String {
        // An unparseable date returns "WRONG_DATE_FORMAT" before any bucketing.
        val arrivalDate = parseIso8601(taxiMeta.dateStr) ?: return "WRONG_DATE_FORMAT"
        // Counts hours until arrival, truncated toward zero, so an arrival under an hour ago
        // yields 0 rather than "PASSED".
        val hours = TimeUnit.HOURS.convert(
            arrivalDate.time - timeProvider.currentTimeMillis(),
            TimeUnit.MILLISECONDS
        )
        // Bounds are 0..47, then 48 to 216 in steps of 24, so 100 hours gives "[96, 120]" and 300
        // gives "216+".
        val myTrackerRangeHours = (0 until 48).asSequence() + (48 until 240 step 24).asSequence()

        return when {
            hours < 0 -> "PASSED"
            else -> myTrackerRangeHours.formatRange(hours.toInt())
        }
    }

    // Returns the "[lower, upper]" pair of neighbouring bounds enclosing the value, or "last+" beyond the last bound
    private fun Sequence<Int>.formatRange(value: Int): String {
        // Pairs each bound with the next; a match is half-open despite the closed-bracket text, so
        // 6 falls in "[6, 7]", not "[5, 6]".
        return zip(drop(1))
            .firstOrNull { it.first <= value && it.second > value }
            ?.let { "[${it.first}, ${it.second}]" } ?: "${last()}+"
    }

    companion object {
        /**
         * One formatter is shared by every instance; Z in the pattern accepts numeric offsets such
         * as +0300.
         */
        private val dateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ",
            Locale.US
        )

        fun parseIso8601(iso8601string: String): Date? {
            return try {
                // A trailing "Z" becomes "+0000" and a colon in the offset is dropped before parsing;
                // any parse failure yields null.
                dateFormat.parse(
                    iso8601string.replace("Z", "+0000")
                        .replace(Regex("([+-]\\d{2}):(\\d{2})$"), "$1$2")
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
