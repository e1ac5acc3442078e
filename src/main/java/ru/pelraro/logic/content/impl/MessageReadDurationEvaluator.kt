/*
 * Formats a read duration in milliseconds as a rounded-up bucket of seconds for analytics, and
 * flags reads shorter than three seconds.
 */
package ru.pelraro.logic.content.impl

import kotlin.math.ceil

import ru.pelraro.analytics.LogEvaluator

class MessageReadDurationEvaluator : LogEvaluator<Any> {

    /**
     * Only ever set to true, so after one short read it stays true for this instance.
     */
    var shortRead = false
        private set

    override fun format(o: Any) = formatReadDuration((o as Number).toLong())

    /**
     * Seconds are rounded up, and above 10 they are rounded up again to the next ten. For example,
     * 15400 ms gives 16 s, mod 6, so "20". Above 120 s the result is "over 120", and exactly 3000
     * ms gives "4".
     */
    fun formatReadDuration(duration: Long): String = when {
        duration < 3000 -> {
            shortRead = true;""
        }

        ceil(duration / 1000.toDouble()).toLong() > 120 -> "over 120"
        ceil(duration / 1000.toDouble()).toLong() > 10 -> {
            val mod = ceil(duration / 1000.toDouble()).toLong() % 10
            if (mod > 0) (ceil(duration / 1000.toDouble()).toLong() - mod + 10).toString() else ceil(
                duration / 1000.toDouble()
            ).toLong().toString()
        }

        ceil(duration / 1000.toDouble()).toLong() > 3 -> ceil(duration / 1000.toDouble()).toLong()
            .toString()

        duration == 3000L -> (ceil(duration / 1000.toDouble()).toLong() + 1).toString()
        else -> ""
    }

    companion object
}
