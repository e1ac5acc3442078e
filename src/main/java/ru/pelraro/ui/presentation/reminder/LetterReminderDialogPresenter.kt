/*
 * Contract between the reminder period dialog and its presenter: the presenter delivers the
 * periods through View.showPeriods and reports a choice through View.showSelectedPeriod.
 */
package ru.pelraro.ui.presentation.reminder

import ru.pelraro.logic.reminder.RemindPeriod

/**
 * The dialog of preset reminder times.
 */
interface LetterReminderDialogPresenter {

    fun loadPeriods()

    fun selectPeriod(period: RemindPeriod)

    /**
     * The user closed the dialog without a choice.
     */
    fun cancel()

    /**
     * The dialog went away (after a choice or without one).
     */
    fun onDismiss()

    interface View {
        fun showPeriods(periods: List<RemindPeriod>)

        fun showSelectedPeriod(period: RemindPeriod)
    }
}
