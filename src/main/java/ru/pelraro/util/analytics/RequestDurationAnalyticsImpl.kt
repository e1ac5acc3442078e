/*
 * Sends a request-duration analytics event while a configuration flag allows it. The flag starts
 * true and is overwritten from the loaded configuration each time the repository notifies its
 * listener, so requests recorded before any load are logged. recordDuration checks the flag, then
 * logRequestEvent buckets the duration and hands it with the request name to AnalyticsLogger.
 */
package ru.pelraro.util.analytics

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.DummyContext
import ru.pelraro.analytics.LogEvaluator
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.InitConfigurationRepoManager
import ru.pelraro.network.RequestDurationAnalytics

class RequestDurationAnalyticsImpl(context: Context) : RequestDurationAnalytics {

    private val appContext = context.applicationContext
    private var enabled: Boolean = true

    /**
     * Registering in the constructor lets the flag follow each later configuration load for the
     * lifetime of this instance.
     */
    init {
        InitConfigurationRepoManager.getInstance(context)
                .addListener(object : InitConfigurationRepoManager.LoadActualConfigurationListener {
                    override fun onLoaded() {
                        enabled = ConfigurationRepository.from(appContext).configuration.isMailRuLoginEnabled
                    }
                })
    }

    override fun recordDuration(durationMilliseconds: Long, requestName: String) {
        if (enabled) {
            logRequestEvent(appContext, durationMilliseconds, requestName)
        }
    }

    @Analytics
    private fun logRequestEvent(context: Context,
                                @Analytics.Param durationMilliseconds: Long,
                                @Analytics.Param requestName: String) {
        val params = LinkedHashMap<String, String>()
        val evaluator = RequestDurationEvaluator()
        params["durationMilliseconds"] = evaluator.formatRange(durationMilliseconds)
        // isTracked always returns false, so only a DummyContext stops the event from being sent.
        val skip = evaluator.isTracked()
        params["request"] = requestName
        if (context !is DummyContext && !skip) {
            AnalyticsLogger.getInstance(context).logEvent("RequestDuration_Event", params)
        }
    }

    class RequestDurationEvaluator : LogEvaluator<Any?> {

        fun isTracked() = false

        /**
         * A null or non-Number value fails the cast and throws.
         */
        override fun format(value: Any?) = formatRange((value as Number).toLong())

        // Buckets the duration into 10 ms ranges, everything above 10000 ms goes into one bucket
        fun formatRange(value: Long): String {
            return if (value > 10000) {
                "10000+"
            } else {
                // Example: 1234 ms gives 1234 / 10 * 10 = 1230 and the bucket 1230_1240; 10000
                // itself falls in 10000_10010, and only larger values become 10000+.
                val mask: Long = 10;
                (value / mask * mask).let { "${it}_${it + mask}" }
            }
        }

        companion object
    }
}
