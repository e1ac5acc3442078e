/*
 * Looks up the handler configured for a key in the internal API handlers map, using the
 * configuration captured at construction, and returns null for a blank key or when no entry
 * matches.
 */
package ru.pelraro.util

import android.content.Context
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.utils.Locator

class InternalApiUrlsHandlersMatcher(context: Context) {
    private val configuration = Locator.from(context).locate(ConfigurationRepository::class.java).configuration

    fun findHandler(trustedUrlKey: String): Configuration.InternalApiHandler? {
        if (trustedUrlKey.isBlank()) {
            return null
        }

        val internalApiHandlers = configuration.internalApiHandlers

        for (entry in internalApiHandlers) {
            if (entry.key == trustedUrlKey) {
                return entry.value
            }
        }
        return null
    }
}
