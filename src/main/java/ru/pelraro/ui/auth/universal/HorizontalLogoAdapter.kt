/*
 * Feeds an effectively endless logo carousel from the provider's logo items, which are read once
 * at construction. Each adapter position maps to a logo by modulo. A bound row shows either the
 * item's drawable, scaled to 65% of its intrinsic size, or the item's text when it has no icon.
 * Clicks report the raw adapter position together with the item's service and theme to the
 * listener.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.my.mail.R
import ru.pelraro.ui.auth.universal.LogoClickListener
import ru.pelraro.ui.auth.universal.LogoDataProvider
import ru.pelraro.ui.auth.universal.LogoItem

class HorizontalLogoAdapter(
    dataProvider: LogoDataProvider,
    val listener: LogoClickListener,
    private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val logos: List<LogoItem> = dataProvider.logoItems

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createLogoViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindLogo(holder as ViewHolder, position)
    }

    // Effectively endless list; positions wrap around the logo items.
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    fun createLogoViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.leeloo_logo_item, parent, false)
        return ViewHolder(view)
    }

    fun bindLogo(holder: ViewHolder, position: Int) {
        // Requires at least one logo; with 3 logos, position 7 maps to item 1.
        val correctedPosition = position % logos.size
        val logo = logos[correctedPosition]
        // An icon value of -1 marks an item without an icon resource, so its text is shown
        // instead.
        if (logo.icon != -1) {
            holder.logo.visibility = View.VISIBLE
            val drawable = ContextCompat.getDrawable(context, logo.icon)
            holder.logo.setImageDrawable(drawable)
            holder.logo.layoutParams = RelativeLayout.LayoutParams(holder.logo.layoutParams).apply {
                // Scales to 65% of the intrinsic size: a 200 by 100 px drawable gets a 130 by 65
                // px view. The non-null assertion assumes the icon resource resolved to a
                // drawable.
                height = (drawable!!.intrinsicHeight * 0.65).toInt()
                width = (drawable.intrinsicWidth * 0.65).toInt()
            }
            holder.textLogo.visibility = View.GONE
        } else {
            holder.logo.visibility = View.GONE
            holder.textLogo.text = logo.text
            holder.textLogo.visibility = View.VISIBLE
        }
        holder.root.setOnClickListener {
            // Passes the unwrapped adapter position rather than the wrapped index, so the listener
            // can receive positions far beyond the number of logos.
            listener.onLogoClick(position, logo.service, logo.theme)
        }
    }
}
