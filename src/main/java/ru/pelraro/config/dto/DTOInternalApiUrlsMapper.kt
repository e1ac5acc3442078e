/*
 * Turns a map from keys to handler names into a map from the same keys to InternalApiHandler
 * values, and drops entries whose name is not recognised. Names are resolved by a local lookup
 * that knows only "Payments"; every other value is logged as a warning through the shared class
 * logger and skipped.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(
        logTag = "DTOInternalApiUrlsMapper",
        logLevel = Level.D
)
internal class DTOInternalApiUrlsMapper : DTOMapper<Map<String, String>, Map<String, Configuration.InternalApiHandler>> {
    override fun map(input: Map<String, String>): Map<String, Configuration.InternalApiHandler> {
        val mapper: (String) -> Configuration.InternalApiHandler? = {
            when(it) {
                "Payments" -> Configuration.InternalApiHandler.PAYMENTS
                else -> null
            }
        }

        // Collecting into a LinkedHashMap keeps the surviving entries in the input map's iteration
        // order; for example {a=Payments, b=Mail, c=Payments} becomes {a=PAYMENTS, c=PAYMENTS},
        // with one warning for Mail.
        return input.entries.mapNotNull { entry ->
            val handler = mapper(entry.value)
            if (handler == null) {
                log.w("Invalid handler name: ${entry.value}!")
            }
            return@mapNotNull handler?.let { entry.key to it }
        }.toMap(LinkedHashMap())
    }

    companion object {
        private val log = Log.getLog(DTOInternalApiUrlsMapper::class.java)
    }
}
