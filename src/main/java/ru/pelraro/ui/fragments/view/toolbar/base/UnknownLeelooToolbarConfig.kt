/*
 * Leeloo toolbar configuration for attachments that are not shown as images, with a status bar
 * color chosen by API level and a locked gallery image menu.
 */
package ru.pelraro.ui.fragments.view.toolbar.base

import android.content.Context

import androidx.annotation.MenuRes
import androidx.core.content.ContextCompat

import com.my.mail.R

import ru.pelraro.utils.SdkUtils

class UnknownLeelooToolbarConfig(private val context: Context) : LeelooToolbarConfiguration(context) {

    override fun getStatusBarColor(): Int = ContextCompat.getColor(
        context,
        when {
            // Marshmallow and newer devices get a different color resource from older devices.
            SdkUtils.isMarshmallowOrHigher() -> R.color.leeloo_status_bar_color_marshmallow
            else -> R.color.attach_leeloo_status_bar_color
        }
    )

    /**
     * Uses the locked image gallery menu.
     */
    @MenuRes
    override fun getGalleryImageMenu(): Int {
        return R.menu.leeloo_attachments_gallery_image_locked
    }
}
