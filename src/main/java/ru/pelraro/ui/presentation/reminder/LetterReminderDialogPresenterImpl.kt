/*
 * Reads the time from the time provider in each call, so all periods in one list share the same
 * now. A single finished flag ends the dialog's session: a choice or the first close sets it.
 */
package ru.pelraro.ui.presentation.reminder

import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.logic.reminder.ReminderPeriodsProvider
import ru.pelraro.ui.reminder.ReminderAnalytics
import ru.pelraro.utils.TimeProvider

/**
 * Offers, as of now: the next part of today (or tomorrow morning late in the day), the same part
 * of tomorrow, a week later, and another time of the user's choosing. Closing the dialog without a
 * choice is counted once.
 */
class LetterReminderDialogPresenterImpl(
        private val view: LetterReminderDialogPresenter.View,
        private val timeProvider: TimeProvider,
        private val periodsProvider: ReminderPeriodsProvider,
        private val analytics: ReminderAnalytics
) : LetterReminderDialogPresenter {

    /**
     * Set by a choice or by the first close; once set, closes are no longer counted as dismissals.
     */
    private var finished = false

    override fun loadPeriods() {
        val now = timeProvider.currentTimeMillis()
        view.showPeriods(listOf(
                periodsProvider.getPeriod(now),
                periodsProvider.getTomorrowPeriod(now),
                periodsProvider.getWeekPeriod(now),
                periodsProvider.getAnotherPeriod(now)
        ))
    }

    override fun selectPeriod(period: RemindPeriod) {
        finished = true
        analytics.trackReminderPeriod(timeProvider.currentTimeMillis(), period)
        view.showSelectedPeriod(period)
    }

    override fun cancel() {
        close()
    }

    override fun onDismiss() {
        close()
    }

    private fun close() {
        // A dismissal is tracked at most once. For example, cancel followed by onDismiss counts
        // one dismissal, and a choice followed by onDismiss counts none.
        if (!finished) {
            finished = true
            analytics.trackReminderDismissed(timeProvider.currentTimeMillis())
        }
    }
}
