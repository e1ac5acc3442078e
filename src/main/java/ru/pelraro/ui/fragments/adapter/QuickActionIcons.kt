package ru.pelraro.ui.fragments.adapter

import androidx.annotation.DrawableRes

/**
 * Seven quick-action drawable resources, chosen together as one design set.
 */
interface QuickActionIcons {
    @DrawableRes
    fun getQuickIcon1(): Int
    @DrawableRes
    fun getQuickIcon2(): Int
    @DrawableRes
    fun getQuickIcon3(): Int
    @DrawableRes
    fun getQuickIcon4(): Int
    @DrawableRes
    fun getQuickIcon5(): Int
    @DrawableRes
    fun getQuickIcon6(): Int
    @DrawableRes
    fun getQuickIcon7(): Int
}
