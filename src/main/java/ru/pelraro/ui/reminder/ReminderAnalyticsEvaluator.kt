/*
 * Turns timestamps and reminder periods into short fixed string labels for analytics, keeping no
 * state between calls.
 */
package ru.pelraro.ui.reminder

import java.util.Calendar

import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.logic.reminder.RemindPeriod.Type.*
import ru.pelraro.utils.TimeUtils

class ReminderAnalyticsEvaluator {

    fun formatHalfHourSlot(timestamp: Long): String {
        val calendar = TimeUtils.toCalendar(timestamp)
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        // Minutes 0 to 29 fall in the hour's first half: 14:10 gives "14:00-14:30", while 14:45
        // gives "14:30-15:00".
        return if (minute < 30) {
            String.format("%02d:00-%02d:30", hour, hour)
        } else {
            if (hour < 23) {
                String.format("%02d:30-%02d:00", hour, hour + 1)
            } else {
                // The last half hour is written out so its end wraps to "00:00" instead of
                // "24:00".
                String.format("23:30-00:00")
            }
        }
    }

    fun getDayOfWeekName(timestamp: Long): String {
        val calendar = TimeUtils.toCalendar(timestamp)
        // Names are fixed English constants, independent of the device locale.
        return when (calendar[Calendar.DAY_OF_WEEK]) {
            Calendar.MONDAY -> "Monday"
            Calendar.TUESDAY -> "Tuesday"
            Calendar.WEDNESDAY -> "Wednesday"
            Calendar.THURSDAY -> "Thursday"
            Calendar.FRIDAY -> "Friday"
            Calendar.SATURDAY -> "Saturday"
            Calendar.SUNDAY -> "Sunday"
            else -> "Unknown"
        }
    }

    fun describeDelay(timestamp: Long, now: Long): String {
        val delay = TimeUtils.daysBetween(timestamp, now)
        // Buckets use integer division: 3 days gives "3_day", 10 gives "1_week", 45 gives
        // "1_month" and 400 gives "year".
        val result = when {
            delay < 1 -> "today"
            delay < 7 -> "$delay".plus("_day")
            delay < 30 -> "${delay / 7}".plus("_week")
            delay < 30 * 12 -> "${delay / 30}".plus("_month")
            else -> "year"
        }
        // The minus marks a timestamp after now, but only when the delay is at least one day, so
        // "today" never carries it.
        return if(delay > 0 && timestamp > now) "-" + result else result
    }

    fun periodKey(remindPeriod: RemindPeriod) = when (remindPeriod.type) {
        MORNING -> "morning"
        AFTERNOON -> "afternoon"
        EVENING -> "evening"
        TOMORROW_MORNING -> "tomorrow_morning"
        TOMORROW_AFTERNOON -> "tomorrow_afternoon"
        TOMORROW_EVENING -> "tomorrow_evening"
        WEEK -> "week"
        ANOTHER -> "custom"
    }

    fun getReminderStatus(timestamp: Long, now: Long): String {
        return if (timestamp > now) "outdated" else "active"
    }
}
