/*
 * Works out how many seconds from a given moment until the next configured hour at which the
 * restore-auth flow should fire, looking no more than two days ahead.
 */
package ru.pelraro.logic.navigation.restoreauth

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import ru.pelraro.config.Configuration
import ru.pelraro.utils.TimeUtils

class DelayResolver(private val timeZone: TimeZone, private val flowConfig: Configuration.RestoreAuthFlowConfig) {
    /**
     * Example: getFlowType() gives 30, date is today 10:00, stepIds is [9, 12]. withDelay is
     * 10:30, 9:00 is not after it and 12:00 is, so the result is 7200. The search day comes from
     * the current time, not from date. Hours are tried in list order, and the first one that fits
     * is taken.
     */
    fun resolveDelay(date: Date): Int? {
        val withDelay: Calendar = Calendar.getInstance(timeZone).apply {
            time = date
            add(Calendar.MINUTE, flowConfig.getFlowType())
        }
        val calendar = Calendar.getInstance(timeZone).apply {
            TimeUtils.clearTime(this)
        }

        // Look for the first configured hour after the delayed moment, moving forward day by day
        var dayOffset = 0
        while (dayOffset <= MAX_DAY_OFFSET) {
            val hour: Int? = flowConfig.stepIds.find {
                calendar.set(Calendar.HOUR_OF_DAY, it)
                calendar.after(withDelay)
            }
            if (hour != null) {
                // The hour is set again so the result does not depend on the predicate having left
                // the calendar at the matched hour.
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                return ((calendar.timeInMillis - date.time) / 1_000).toInt()
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            dayOffset++
        }

        // Reached when stepIds is empty or no hour fits on any of the three days tried (offsets 0,
        // 1 and 2).
        return null

    }

    companion object {
        private const val MAX_DAY_OFFSET = 2
    }
}
