/*
 * Turns a timestamp into reminder targets using three start hours for morning, afternoon and
 * evening. Each boundary is moved earlier by offsetMinutes, so a slot is offered only while at
 * least that much time remains before it. Target times are aligned to a whole start hour on the
 * timestamp's day and then moved with TimeUtils.nextDay or nextWeek. getAnotherPeriod skips all of
 * this and adds extraMillis.
 */
package ru.pelraro.logic.reminder

import java.util.Calendar
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.SECOND
import ru.pelraro.logic.reminder.RemindPeriod.DateFormat.DATE
import ru.pelraro.logic.reminder.RemindPeriod.DateFormat.DAY_OF_WEEK_AND_TIME
import ru.pelraro.logic.reminder.RemindPeriod.DateFormat.NONE
import ru.pelraro.logic.reminder.RemindPeriod.DateFormat.TIME_OF_DAY
import ru.pelraro.logic.reminder.RemindPeriod.Type.AFTERNOON
import ru.pelraro.logic.reminder.RemindPeriod.Type.ANOTHER
import ru.pelraro.logic.reminder.RemindPeriod.Type.EVENING
import ru.pelraro.logic.reminder.RemindPeriod.Type.MORNING
import ru.pelraro.logic.reminder.RemindPeriod.Type.TOMORROW_AFTERNOON
import ru.pelraro.logic.reminder.RemindPeriod.Type.TOMORROW_EVENING
import ru.pelraro.logic.reminder.RemindPeriod.Type.TOMORROW_MORNING
import ru.pelraro.logic.reminder.RemindPeriod.Type.WEEK
import ru.pelraro.utils.TimeUtils

class ReminderPeriodsProvider(private val morningStartHour: Int,
                              private val afternoonStartHour: Int,
                              private val eveningStartHour: Int,
                              private val offsetMinutes: Int,
                              private val extraMillis: Long) {

    /**
     * Example with hours 9, 14, 19 and an offset of 30: at 08:40 the minute is 520, which is not
     * below 510 but is below 810, so the result is AFTERNOON at 14:00 today. At 18:45 the minute
     * is 1125, which is not below 1110, so the result is MORNING at 09:00 the next day, formatted
     * with the weekday.
     */
    fun getPeriod(timeStamp: Long): RemindPeriod {
        val calendar = TimeUtils.toCalendar(timeStamp)
        val time = minuteOfDay(calendar)
        return when {
            time < toMinuteOffset(morningStartHour) ->
                RemindPeriod(MORNING, TIME_OF_DAY, timeInMillisAt(calendar, morningStartHour))
            time < toMinuteOffset(afternoonStartHour) ->
                RemindPeriod(AFTERNOON, TIME_OF_DAY, timeInMillisAt(calendar, afternoonStartHour))
            time < toMinuteOffset(eveningStartHour) ->
                RemindPeriod(EVENING, TIME_OF_DAY, timeInMillisAt(calendar, eveningStartHour))
            else -> RemindPeriod(MORNING, DAY_OF_WEEK_AND_TIME, TimeUtils.nextDay(timeInMillisAt(calendar, morningStartHour)))
        }
    }

    /**
     * Tomorrow at the start of the current slot. The type and the hour use the same two
     * boundaries, so both always agree. A time before the afternoon boundary, including just after
     * midnight, gives TOMORROW_MORNING.
     */
    fun getTomorrowPeriod(timeStamp: Long): RemindPeriod {
        val calendar = TimeUtils.toCalendar(timeStamp)
        val time = minuteOfDay(calendar)
        val reminderPeriod = when {
            time < toMinuteOffset(afternoonStartHour) -> TOMORROW_MORNING
            time < toMinuteOffset(eveningStartHour) -> TOMORROW_AFTERNOON
            else -> TOMORROW_EVENING
        }
        val newCalendar = timeInMillisAt(calendar, currentPeriodIndex(calendar))
        return RemindPeriod(reminderPeriod, DAY_OF_WEEK_AND_TIME, TimeUtils.nextDay(newCalendar))
    }

    /**
     * One week ahead at the start hour of the current slot.
     */
    fun getWeekPeriod(timeStamp: Long): RemindPeriod {
        val calendar = TimeUtils.toCalendar(timeStamp)
        return RemindPeriod(WEEK, DATE, TimeUtils.nextWeek(timeInMillisAt(calendar,
                currentPeriodIndex(calendar))))
    }

    /**
     * The raw timestamp plus extraMillis, not aligned to any hour.
     */
    fun getAnotherPeriod(timeStamp: Long): RemindPeriod {
        return RemindPeriod(ANOTHER, NONE, timeStamp + extraMillis)
    }

    private fun minuteOfDay(calendar: Calendar) = calendar[HOUR_OF_DAY] * 60 + calendar[MINUTE]
    /**
     * For example, 14 hours with an offset of 30 gives 810; a negative offset would move the
     * boundary later.
     */
    private fun toMinuteOffset(hours: Int) = hours * 60 - offsetMinutes

    /**
     * Returns the start hour of the current slot, not an index.
     */
    private fun currentPeriodIndex(calendar: Calendar): Int {
        val time = minuteOfDay(calendar)
        return when {
            time < toMinuteOffset(afternoonStartHour) -> morningStartHour
            time < toMinuteOffset(eveningStartHour) -> afternoonStartHour
            else -> eveningStartHour
        }
    }

    /**
     * Shifts the instant by field differences instead of setting fields. For example, 18:45:30.250
     * with hour 9 adds -9 h, -45 min, -30 s and -250 ms, which gives 09:00:00.000 on the same day.
     */
    private fun timeInMillisAt(calendar: Calendar, hour: Int, minute: Int = 0,
                               second: Int = 0, millisecond: Int = 0): Long {
        return calendar.timeInMillis +
                (hour - calendar[HOUR_OF_DAY]) * 3600000L +
                (minute - calendar[MINUTE]) * 60000L +
                (second - calendar[SECOND]) * 1000L +
                (millisecond - calendar[MILLISECOND])
    }
}
