/*
 * Leeloo toolbar configuration for the image view of the attachment gallery. It paints the
 * background, status bar and navigation bar with one gallery action bar color and gives the title
 * its own color.
 */
package ru.pelraro.ui.fragments.view.toolbar.base

import android.content.Context

import androidx.core.content.ContextCompat

import com.my.mail.R

class ImageLeelooToolbarConfig(private val context: Context) : LeelooToolbarConfiguration(context) {

    override fun getBackgroundColor(): Int {
        return ContextCompat.getColor(context, R.color.attach_gallery_actionbar)
    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(context, R.color.attach_gallery_actionbar)
    }

    override fun getTitleColor(): Int {
        return ContextCompat.getColor(context, R.color.attach_name_title)
    }

    override fun getNavigationBarColor(): Int {
        return ContextCompat.getColor(context, R.color.attach_gallery_actionbar)
    }
}
