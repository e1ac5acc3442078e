/*
 * Declares the analytics callbacks of the reminder flow, each stamped with the current time; date,
 * snooze and edit events accept a null reminder time, the others require one.
 */
package ru.pelraro.ui.reminder

import ru.pelraro.logic.reminder.RemindPeriod

interface ReminderAnalytics {
    fun trackReminderShown(currentTime: Long)
    fun trackReminderTimes(currentTime: Long, reminderTime: Long)
    fun trackReminderDate(currentTime: Long, reminderTime: Long?)
    fun trackReminderPeriod(currentTime: Long, period: RemindPeriod)
    fun trackReminderAction(messageId: String, currentTime: Long, reminderTime: Long)
    fun trackReminderDismissed(currentTime: Long)
    fun trackReminderSnoozed(currentTime: Long, reminderTime: Long?)
    fun trackReminderEdited(currentTime: Long, reminderTime: Long?)
}
