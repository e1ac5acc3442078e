package ru.pelraro.ui.reminder

import ru.pelraro.logic.reminder.RemindPeriod

/**
 * Records reminder lifecycle and user choices for analytics.
 */
interface ReminderAnalytics {
    fun trackReminderShown(reminderId: Long)
    fun trackReminderTimes(reminderId: Long, activationTime: Long)
    fun trackReminderDate(reminderId: Long, activationTime: Long?)
    fun trackReminderPeriod(reminderId: Long, newPeriod: RemindPeriod)
    fun trackReminderAction(action: String, reminderId: Long, newPeriod: Long)
    fun trackReminderDismissed(reminderId: Long)
    fun trackReminderSnoozed(reminderId: Long, activationTime: Long?)
    fun trackReminderEdited(reminderId: Long, activationTime: Long?)
}
