/*
 * Maps each avatar size class to its dimension and icon resources and resolves them for a context.
 */
package ru.pelraro.ui.fragments.tutorial

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes

import com.my.mail.R

enum class AvatarsSize(@DimenRes private val sizeRes: Int, @DrawableRes private val iconRes: Int) {
    LARGE(R.dimen.mail_list_avatar_large, R.drawable.avatar_checkbox_large),
    SMALL(R.dimen.mail_list_avatar_small, R.drawable.avatar_checkbox_small);

    fun getSize(context: Context): Int = context.resources.getDimensionPixelSize(sizeRes)
    fun getRadius(context: Context): Int = getSize(context) / 2
    /**
     * Bounds are twice the integer radius, so an odd size loses a pixel: a size of 41 gives radius
     * 20 and bounds of 40 by 40.
     */
    fun getIcon(context: Context): Drawable = context.resources.getDrawable(iconRes, null)
        .apply { val radius = getRadius(context) * 2; setBounds(0, 0, radius, radius) }
}
