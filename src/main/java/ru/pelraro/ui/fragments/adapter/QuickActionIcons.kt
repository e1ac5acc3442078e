/*
 * Declares the drawable resource ids that one set of quick action icons supplies, each marked with
 * the DrawableRes annotation.
 */
package ru.pelraro.ui.fragments.adapter

import androidx.annotation.DrawableRes

interface QuickActionIcons {
    @get:DrawableRes
    val flagIcon: Int
    @get:DrawableRes
    val readIcon: Int
    @get:DrawableRes
    val moveIcon: Int
    @get:DrawableRes
    val spamIcon: Int
    @get:DrawableRes
    val unspamIcon: Int
    @get:DrawableRes
    val deleteIcon: Int
    @get:DrawableRes
    val archiveIcon: Int
}
