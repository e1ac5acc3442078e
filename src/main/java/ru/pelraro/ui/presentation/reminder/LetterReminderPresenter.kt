/*
 * Contract between the reminder plate of the mail view and its presenter. The view reports taps
 * and choices through these methods, and the presenter tells it what to show through View.
 */
package ru.pelraro.ui.presentation.reminder

/**
 * The reminder of the mail shown in the mail view: setting it (from a preset or a picked time),
 * showing it on the reminder plate, changing and removing it.
 */
interface LetterReminderPresenter {

    /**
     * The user asked to set a reminder from the toolbar.
     */
    fun onReminderRequested()

    /**
     * The mail came with a reminder already set for this time.
     */
    fun onReminderLoaded(time: Long)

    /**
     * A preset time was chosen; the reminder is set to it.
     */
    fun updateReminder(time: Long)

    /**
     * "Another time" was chosen; the time picker opens at the proposed time.
     */
    fun onOtherTimeChosen(time: Long)

    /**
     * A time was picked; the reminder is set to it.
     */
    fun saveReminder(time: Long)

    /**
     * The time on the reminder plate was tapped; the time picker opens to change it.
     */
    fun onReminderTimeClicked()

    /**
     * The reminder plate was closed; the reminder is removed.
     */
    fun onDismiss()

    interface View {
        /**
         * Offers the preset reminder times.
         */
        fun showPresetTimes()

        /**
         * Opens the time picker at the selected time; times closer to now than the offset cannot
         * be picked.
         */
        fun showTimePicker(selectedTime: Long, minTimeOffset: Long)

        // withYear asks for the year in the shown time, for a reminder in a different year from
        // now; outdated marks a time that has already come.
        fun showReminderTime(time: Long, withYear: Boolean, outdated: Boolean)

        // Removes the reminder plate from the screen.
        fun hideReminder()

        /**
         * Whether a reminder still to come is set.
         */
        fun setFutureReminderSet(isSet: Boolean)
    }
}
