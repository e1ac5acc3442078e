/*
 * Shows and updates a letter reminder in a mail view fragment, and serves as the view for a
 * presenter it builds from the fragment's message id, the configured first time and analytics. The
 * fragment passes user actions and dialog results in through requestReminder, applyIntent,
 * onCustomTimeChosen and onReminderLoaded, and each of these goes to the presenter. The presenter
 * calls back to open the preset dialog or a date-time picker, or to draw or remove a reminder
 * plate in the fragment's attach container. Taps on the plate's label and cancel button go back to
 * the presenter.
 */
package ru.pelraro.ui.reminder

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import java.util.Date

import com.my.mail.R

import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.fragments.adapter.metathreads.Colorizer
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.presentation.reminder.LetterReminderPresenter
import ru.pelraro.ui.presentation.reminder.LetterReminderPresenterImpl
import ru.pelraro.uikit.dialog.DateTimePickerDialog
import ru.pelraro.utils.TimeUtils

class LetterReminderDelegate(private val fragment: MailViewFragment) : LetterReminderPresenter.View {

    /**
     * Reads the fragment's context, messageId and analyticsProvider once, when the delegate is
     * constructed, and passes them to the presenter.
     */
    val presenter: LetterReminderPresenterImpl = LetterReminderPresenterImpl(
        this,
        TimeUtils.Time(),
        CommonDataManager.from(fragment.context),
        fragment.messageId,
        ConfigurationRepository.from(fragment.context).configuration.reminderConfiguration.firstTime,
        ReminderAnalyticsImpl(fragment.context, fragment.analyticsProvider)
    )
    /**
     * These run from the fullest form to the most compact. None of them uses the prepositional
     * prefix, so each is paired with the plain remind or was_reminded text.
     */
    private val datePatternsWithYear = arrayOf(
        "d MMMM yyyy, HH:mm",
        "d MMM yyyy, HH:mm",
        "d MMM yy, HH:mm",
        "d.MM.yy, HH:mm"
    )
        .asSequence()
        .map { PrefixAndPatternData(false, it) }
    /**
     * Only the weekday form asks for the prepositional prefix string.
     */
    private val datePatterns = arrayOf(
        PrefixAndPatternData(true, "EE, d MMMM, HH:mm"),
        PrefixAndPatternData(false, "d MMMM, HH:mm"),
        PrefixAndPatternData(false, "d MMM, HH:mm")
    )
        .asSequence()
    /**
     * Holds the last value given to setFutureReminderSet. It starts as false, so a first report of
     * false does not refresh the menu.
     */
    private var reminderSet = false

    override fun showPresetTimes() {
        LetterReminderDialog.createInstance().apply {
            setTargetWithCode(fragment, RequestCode.LETTER_REMINDER)
        }.show(
            fragment.fragmentManager!!,
            LetterReminderDialog.TAG
        )
    }

    /**
     * Shows nothing if the fragment has no fragment manager or a picker with CUSTOM_DIALOG_TAG is
     * already shown, so repeated requests do not stack pickers.
     */
    override fun showTimePicker(selectedTime: Long, minTimeOffset: Long) {
        if (fragment.fragmentManager == null
            || fragment.fragmentManager?.findFragmentByTag(CUSTOM_DIALOG_TAG) != null
        ) return

        DateTimePickerDialog().apply {
            arguments = Bundle().apply {
                putInt("themeResource", R.style.CaldroidMailApp)
                putString("header_text_string", fragment.getString(R.string.remind_of_letter))
                putBoolean("squareTextViewCell", false)
                putLong("selected_time", selectedTime)
                putLong("min_time_offset", minTimeOffset)
            }
            setStartDate(Date())
            setTargetFragment(fragment, RequestCode.LETTER_REMINDER_CUSTOM.id())
        }.show(
            fragment.fragmentManager!!,
            CUSTOM_DIALOG_TAG
        )
    }

    override fun hideReminder() {
        findExistingPlate()?.let { fragment.attachContainer.removeView(it) }
    }

    /**
     * Reuses the plate if it is already attached and inflates one otherwise. With no activity to
     * inflate with, the call returns and nothing is drawn. The cancel listener is replaced on
     * every call, so only one dismiss handler stays attached.
     */
    override fun showReminderTime(time: Long, withYear: Boolean, outdated: Boolean) {
        val view = findExistingPlate() ?: inflatePlate() ?: return

        findIconView(view).updateIcon(outdated)
        findTimeLabel(view).bindRemindTime(withYear, outdated, time)
        findCancelButton(view).setOnClickListener { presenter.onDismiss() }
    }

    private fun findIconView(view: View) =
        view.findViewById<ImageView>(R.id.reminder_icon)

    /**
     * mutate() gives this view its own copy of the drawable's state, so the tint does not recolor
     * other users of ic_reminder. The tag records which of the two states is shown.
     */
    private fun ImageView.updateIcon(outdated: Boolean) {
        VectorDrawableCompat.create(
            fragment.resources,
            R.drawable.ic_reminder,
            null
        )
            ?.mutate()
            ?.run {
                val color = (if (outdated) {
                    tag = "remind_disabled"
                    R.color.color_icon_secondary
                } else {
                    tag = "remind_enabled"
                    R.color.color_notify
                }).getColor()

                Colorizer.colorize(this, color)
                setImageDrawable(this)
            }
    }

    private fun findTimeLabel(view: View) =
        view.findViewById<TextView>(R.id.reminder_time_label)

    /**
     * Stores the raw time in the view tag and gives the span one candidate per pattern, in pattern
     * order. For example, with withYear false and a time that is not outdated, the first candidate
     * is the remind_in text and a space, then the time in the "EE, d MMMM, HH:mm" format.
     */
    private fun TextView.bindRemindTime(withYear: Boolean, isOutdated: Boolean, time: Long) {
        tag = time
        val source = if (withYear) datePatternsWithYear else datePatterns
        val ranges = source
            .map {
                RemindDateAdjustSpan.ShowRes(
                    "${context.getString(getReminderTextRes(isOutdated, it.needPreposition))} ",
                    TimeUtils.formatTime(it.pattern, time)
                )
            }
        val color = if (isOutdated) R.color.color_text_secondary.getColor()
        else R.color.color_text.getColor()
        // the span renders the reminder text over a single placeholder character
        val span = SpannableStringBuilder(" ").apply {
            setSpan(
                RemindDateAdjustSpan(context, ranges, color),
                0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        text = span
        setOnClickListener { presenter.onReminderTimeClicked() }
    }

    /**
     * Outdated with the preposition gives was_reminded_in and outdated without it gives
     * was_reminded. Otherwise the result is remind_in or remind.
     */
    @StringRes
    private fun getReminderTextRes(isOutdated: Boolean, needPreposition: Boolean) =
        when {
            isOutdated -> when {
                needPreposition -> R.string.was_reminded_in
                else -> R.string.was_reminded
            }
            else -> when {
                needPreposition -> R.string.remind_in
                else -> R.string.remind
            }
        }

    private fun findCancelButton(view: View): View =
        view.findViewById(R.id.reminder_cancel_btn)

    private fun findExistingPlate(): View? =
        fragment.attachContainer.findViewById(R.id.letter_reminder_plate_layout)

    /**
     * Inflates with attachToRoot false so the layout params come from attachContainer, then adds
     * the view through addContentView.
     */
    private fun inflatePlate(): View? =
        getActivityInflater()?.inflate(R.layout.letter_reminder_plate, fragment.attachContainer, false)
            ?.also { fragment.addContentView(it) }

    private fun getActivityInflater() = fragment.activity?.layoutInflater

    private fun @receiver:ColorRes Int.getColor() = ContextCompat.getColor(fragment.activity!!, this)

    /**
     * A custom choice goes to onOtherTimeChosen and any other choice to updateReminder. A missing
     * time is read as 0.
     */
    fun applyIntent(intent: Intent) = with(presenter) {
        val isCustom: Boolean = intent.getBooleanExtra(LetterReminderDialog.EXTRA_CUSTOM, false)
        val reminderTime: Long = intent.getLongExtra(LetterReminderDialog.EXTRA_REMIND_TIME, 0)
        if (isCustom) {
            onOtherTimeChosen(reminderTime)
        } else {
            updateReminder(reminderTime)
        }
    }

    fun requestReminder() = presenter.onReminderRequested()

    fun onCustomTimeChosen(time: Long) = presenter.saveReminder(time)

    fun onReminderLoaded(time: Long) = presenter.onReminderLoaded(time)

    /**
     * Rebuilds the options menu only when the flag changes, for example from false to true, and
     * never for a repeated value.
     */
    override fun setFutureReminderSet(isSet: Boolean) {
        if (isSet == reminderSet) return
        reminderSet = isSet
        fragment.activity?.invalidateOptionsMenu()
    }

    fun isReminderSet(): Boolean = reminderSet

    private data class PrefixAndPatternData(val needPreposition: Boolean, val pattern: String)

    companion object {
        private const val CUSTOM_DIALOG_TAG = "LETTER_REMINDER_CUSTOM_DLG"
    }
}
