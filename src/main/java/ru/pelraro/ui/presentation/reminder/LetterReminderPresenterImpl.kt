/*
 * Every change of the reminder goes through setReminder or onDismiss, which keep reminderTime, the
 * data manager's snooze and the view in step. On each load and each set, the view gets the time
 * and whether it is still to come. With a null messageId, only the field and the view change.
 */
package ru.pelraro.ui.presentation.reminder

import java.util.Calendar
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.reminder.ReminderAnalytics
import ru.pelraro.utils.TimeProvider
import ru.pelraro.utils.TimeUtils

/**
 * Keeps the reminder time of one mail. A reminder is set through the data manager's snooze of the
 * mail and removed by its unsnooze; a reminder whose time has passed is shown as outdated. The
 * time picker never offers a time closer to now than the configured first time.
 */
class LetterReminderPresenterImpl(
        private val view: LetterReminderPresenter.View,
        private val timeProvider: TimeProvider,
        private val dataManager: CommonDataManager,
        private val messageId: String?,
        private val minTimeOffset: Long,
        private val analytics: ReminderAnalytics
) : LetterReminderPresenter {

    /**
     * The time of the reminder set for the mail, or null when none is set.
     */
    private var reminderTime: Long? = null

    override fun onReminderRequested() {
        analytics.trackReminderShown(now())
        view.showPresetTimes()
    }

    override fun onReminderLoaded(time: Long) {
        reminderTime = time
        showTime(time)
        // Loading counts as a reminder action in analytics only for a known mail.
        messageId?.let { analytics.trackReminderAction(it, now(), time) }
    }

    override fun updateReminder(time: Long) {
        setReminder(time)
    }

    override fun onOtherTimeChosen(time: Long) {
        view.showTimePicker(time, minTimeOffset)
    }

    override fun saveReminder(time: Long) {
        val current = now()
        analytics.trackReminderTimes(current, time)
        // The check runs before setReminder overwrites the field, so only a change to an existing
        // reminder counts as an edit.
        if (reminderTime != null) {
            analytics.trackReminderEdited(current, time)
        }
        setReminder(time)
    }

    override fun onReminderTimeClicked() {
        // Does nothing when no reminder is set.
        val time = reminderTime ?: return
        analytics.trackReminderDate(now(), time)
        view.showTimePicker(time, minTimeOffset)
    }

    override fun onDismiss() {
        val time = reminderTime
        // Tracked with the old time, which is null if none was set, before the field is cleared.
        analytics.trackReminderSnoozed(now(), time)
        reminderTime = null
        messageId?.let { dataManager.unsnooze(it) }
        view.hideReminder()
        view.setFutureReminderSet(false)
    }

    private fun setReminder(time: Long) {
        reminderTime = time
        messageId?.let { dataManager.snooze(it, time) }
        showTime(time)
    }

    private fun showTime(time: Long) {
        val current = now()
        // A time equal to now already counts as outdated, and then no future reminder is reported.
        val outdated = time <= current
        // The year is shown when the years differ; for example, a reminder for next January seen
        // in December shows its year.
        view.showReminderTime(time, !isSameYear(time, current), outdated)
        view.setFutureReminderSet(!outdated)
    }

    private fun isSameYear(first: Long, second: Long): Boolean {
        return TimeUtils.toCalendar(first).get(Calendar.YEAR) == TimeUtils.toCalendar(second).get(Calendar.YEAR)
    }

    private fun now(): Long = timeProvider.currentTimeMillis()
}
