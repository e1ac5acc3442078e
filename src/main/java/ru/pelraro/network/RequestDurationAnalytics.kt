/*
 * Receives one measured request duration in milliseconds, tagged with the API method it belongs
 * to.
 */
package ru.pelraro.network

interface RequestDurationAnalytics {

    fun recordDuration(durationMs: Long, apiMethod: String)

}
