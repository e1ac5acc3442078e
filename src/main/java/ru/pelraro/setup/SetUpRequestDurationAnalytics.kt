/*
 * When register runs, the Locator gets a RequestDurationAnalyticsImpl built from the application
 * as the RequestDurationAnalytics implementation.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.network.RequestDurationAnalytics
import ru.pelraro.util.analytics.RequestDurationAnalyticsImpl
import ru.pelraro.utils.Locator

internal class SetUpRequestDurationAnalytics : SetUp {
    override fun register(app: MailApplication) {
        Locator.from(app).register(RequestDurationAnalytics::class.java, RequestDurationAnalyticsImpl(app))
    }
}
