/*
 * Lets the user pick a reminder period from a list and returns the choice to the target fragment
 * as a result intent. onCreate builds the presenter from the configured start and end hours,
 * repeat count, snooze minutes and last time. onCreateDialog then creates the adapter and asks for
 * the periods, which come back through showPeriods as one section. A tapped row goes to
 * selectPeriod, and showSelectedPeriod closes the dialog and sends RESULT_OK with the period's
 * time and whether its type was ANOTHER.
 */
package ru.pelraro.ui.reminder

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ListAdapter

import com.my.mail.R

import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.logic.reminder.ReminderPeriodsProvider
import ru.pelraro.ui.dialogs.ResultReceiverDialog
import ru.pelraro.ui.fragments.adapter.SectionedListAdapter
import ru.pelraro.ui.presentation.reminder.LetterReminderDialogPresenter
import ru.pelraro.ui.presentation.reminder.LetterReminderDialogPresenterImpl
import ru.pelraro.uikit.dialog.AlertDialog
import ru.pelraro.utils.TimeUtils

class LetterReminderDialog : ResultReceiverDialog(), LetterReminderDialogPresenter.View {

    private var presenter: LetterReminderDialogPresenter? = null
    private var adapter: SectionedListAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reminderConfiguration = ConfigurationRepositoryImpl.from(context)
            .configuration
            .reminderConfiguration
        val reminderPeriodsProvider = ReminderPeriodsProvider(
            reminderConfiguration.startHour,
            reminderConfiguration.endHour,
            reminderConfiguration.repeatCount,
            reminderConfiguration.snoozeMinutes,
            reminderConfiguration.lastTime
        )
        presenter = LetterReminderDialogPresenterImpl(
            this,
            TimeUtils.Time(),
            reminderPeriodsProvider,
            ReminderAnalyticsImpl(context, null)
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        adapter = RemindPeriodAdapter(context)
        val dialogBuilder = AlertDialog.Builder(activity, R.style.SelectCategoryDialog)
            .setCustomTitle(LayoutInflater.from(context).inflate(R.layout.select_remind_period_title, null))
            .setAdapter(adapter as ListAdapter, null)
            .setCancelable(true)
            .setNegativeButton(R.string.cancel) { _, _ -> presenter?.cancel() }
        // This must run after adapter is assigned above, because showPeriods adds the section to
        // adapter and does nothing while adapter is null.
        presenter?.loadPeriods()

        val itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            adapter?.let {
                val period = it.getItem(position) as RemindPeriod
                presenter?.selectPeriod(period)
            }
        }

        val alertDialog = dialogBuilder.create()
        val listView = alertDialog.listView
        // With no divider and a transparent selector, the rows show no separators and no press
        // highlight.
        listView.divider = null

        listView.selector = ColorDrawable(Color.TRANSPARENT)
        listView.onItemClickListener = itemClickListener
        return alertDialog.dialog
    }

    override fun showSelectedPeriod(period: RemindPeriod) {
        // Dismissing with state loss allowed means a host whose state is already saved does not
        // make the dismissal throw before the result is sent.
        dismissAllowingStateLoss()
        sendResult(Activity.RESULT_OK, buildResultIntent(period))
    }

    private fun buildResultIntent(period: RemindPeriod): Intent {
        return Intent().apply {
            putExtra(EXTRA_REMIND_TIME, period.time)
            // LetterReminderDelegate.applyIntent reads both extras. A true custom flag sends the
            // time to onOtherTimeChosen instead of updateReminder.
            putExtra(EXTRA_CUSTOM, period.type == RemindPeriod.Type.ANOTHER)
        }
    }

    /**
     * Dismissal and cancellation after a configuration change both end in presenter.onDismiss.
     * cancel() is called only for the negative button and for onCancel.
     */
    override fun onDialogDismissed() {
        presenter?.onDismiss()
    }

    override fun onConfigChangeCancelled() {
        presenter?.onDismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        presenter?.cancel()
    }

    override fun showPeriods(periods: List<RemindPeriod>) {
        context?.let { context ->
            adapter?.addSection(SectionedListAdapter.Section(RemindPeriodSection(context, periods)))
        }
    }

    companion object {

        const val TAG = "LETTER_REMINDER_DLG"
        internal const val EXTRA_CUSTOM = "extra_custom"
        internal const val EXTRA_REMIND_TIME = "extra_remind_time"

        /**
         * The arguments bundle goes through putCancelAfterConfigChange before it is set. Instances
         * made here carry that setting, and instances from the bare constructor do not.
         */
        fun createInstance(): LetterReminderDialog {
            val dialog = LetterReminderDialog()
            val arguments = Bundle()
            dialog.putCancelAfterConfigChange(arguments)
            dialog.arguments = arguments
            return dialog
        }
    }
}
