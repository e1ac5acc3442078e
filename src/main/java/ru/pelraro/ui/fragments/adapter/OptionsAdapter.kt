/*
 * Lists option entries grouped into captioned sections, adding each section passed to the
 * constructor in the given order. Each header reuses convertView when one is given and otherwise
 * inflates folder_list_section_item, then sets the caption.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.my.mail.R

class OptionsAdapter(context: Context?, vararg sections: SectionedListAdapter.Section) : SectionedListAdapter(context) {
    override fun getHeaderView(caption: String, index: Int, convertView: View?, parent: ViewGroup): View {
        var result = convertView
        if (result == null) {
            result = LayoutInflater.from(context).inflate(R.layout.folder_list_section_item, parent, false)
        }
        val textView = result!!.findViewById<TextView>(R.id.text)
        textView.text = caption
        return result
    }

    /**
     * toString returns the label, so any view that renders items through toString shows it. order
     * defaults to 0, and JvmOverloads gives Java callers that shorter constructor too.
     */
    class OptionItemInfo @JvmOverloads constructor(val clickAction: Runnable, val iconRes: Int, val label: String, val order: Int = 0) {

        override fun toString(): String {
            return label
        }
    }

    init {
        for (section in sections) {
            addSection(section)
        }
    }
}
