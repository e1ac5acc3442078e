/*
 * Renders each remind period option as a row with a localized name and an optional formatted date.
 * getView follows the view holder pattern: a new row is inflated once and its holder stored in the
 * tag, so recycled rows skip the findViewById lookups. bindItem then fills the holder from the
 * item at that position, taking the name from the period type and the date from its date format
 * applied to the period's time.
 */
package ru.pelraro.ui.reminder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.my.mail.R

import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.logic.reminder.RemindPeriod.DateFormat.*
import ru.pelraro.logic.reminder.RemindPeriod.Type.*
import ru.pelraro.ui.fragments.adapter.OptionSection
import ru.pelraro.uikit.view.HighlightedTextView
import ru.pelraro.utils.TimeUtils

class RemindPeriodSection(context: Context, items: List<RemindPeriod>) : OptionSection<RemindPeriod>(context, items) {

    private class ViewHolder(view: View) {
        val periodName: HighlightedTextView = view.findViewById(R.id.period_name)
        val periodDate: HighlightedTextView = view.findViewById(R.id.period_date)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.select_remind_period_item, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // The cast assumes every recycled row passed in was created by this method.
            holder = convertView.tag as ViewHolder
        }
        bindItem(position, holder)
        return view
    }

    private fun bindItem(position: Int, holder: ViewHolder) {
        val item = getItem(position)
        holder.periodName.text = context.getString(item.getPeriodNameRes())
        val periodDate = item.formatPeriodDate()
        // An empty formatted date hides the date view with GONE, so the row collapses to the name
        // alone.
        if (periodDate.isNotEmpty()) {
            // capitalize uppercases only the first character, so a lowercase day or month name at
            // the start begins with a capital.
            holder.periodDate.text = periodDate.capitalize()
            holder.periodDate.visibility = View.VISIBLE
        } else {
            holder.periodDate.visibility = View.GONE
        }
    }

    /**
     * Both whens are exhaustive over their enums, so a new type or date format fails to compile
     * until it is mapped here.
     */
    private fun RemindPeriod.getPeriodNameRes(): Int = when (type) {
        MORNING -> R.string.in_morning
        AFTERNOON -> R.string.in_afternoon
        EVENING -> R.string.in_evening
        TOMORROW_MORNING -> R.string.tomorrow_morning
        TOMORROW_AFTERNOON -> R.string.tomorrow_afternoon
        TOMORROW_EVENING -> R.string.tomorrow_evening
        WEEK -> R.string.after_week
        ANOTHER -> R.string.other_date_and_time

    }

    private fun RemindPeriod.formatPeriodDate(): String {
        val pattern = when (dateFormat) {
            TIME_OF_DAY -> "HH:mm"
            DAY_OF_WEEK_AND_TIME -> "EEEE, HH:mm"
            DATE -> "d MMMM, HH:mm"
            RemindPeriod.DateFormat.NONE -> ""
        }

        return TimeUtils.formatTime(pattern, time)
    }
}
