/*
 * Supplies the section headers of the remind period list as plain divider lines instead of titled
 * headers; the title passed in is never used.
 */
package ru.pelraro.ui.reminder

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.my.mail.R

import ru.pelraro.ui.fragments.adapter.SectionedListAdapter
import ru.pelraro.utils.ViewUtils

class RemindPeriodAdapter(context: Context?) : SectionedListAdapter(context) {

    override fun getHeaderView(title: String?, position: Int, convertView: View?, parent: ViewGroup?): View? =
        convertView ?: parent?.run { createSeparatorView(this) }

    private fun createSeparatorView(parent: ViewGroup): View {
        val ctx = parent.context
        val result = FrameLayout(ctx).apply {
            // AbsListView.LayoutParams are used because the header is placed straight into the
            // list; the 15dp height is the gap around the line.
            layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(15f, ctx)
            )
        }
        result.addView(
            View(ctx).apply { setBackgroundColor(ContextCompat.getColor(ctx, R.color.divider_primary)) },
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(1f, ctx)
            ).apply { gravity = Gravity.CENTER_VERTICAL }
        )
        return result
    }

}
