/*
 * Caches a RecyclerView row's logo image, root layout and text logo, found once when the holder is
 * built.
 */
package ru.pelraro.ui.auth.universal

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.my.mail.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each field is declared non-null, so a row layout missing any of these ids fails at
     * construction.
     */
    val logo: ImageView = view.findViewById(R.id.logo)
    val root: RelativeLayout = view.findViewById(R.id.root)
    val textLogo: TextView = view.findViewById(R.id.text_logo)
}
