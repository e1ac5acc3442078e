/*
 * Lets the main screen use one set of calls whichever drawer the design has; each design supplies
 * its layout and its own way to open, close and toggle.
 */
package ru.pelraro.ui.navigation.shared

import androidx.annotation.LayoutRes

/**
 * What the main screen does with its drawer of folders, whatever the design shows it as (a side
 * drawer or a bottom drawer).
 */
interface SharedDrawerNavigator {

    /**
     * The layout of the main screen in this design.
     */
    @LayoutRes
    fun getLayoutResId(): Int

    /**
     * Adds the mail list (and the folders where the design keeps them on screen).
     */
    fun addMailsFragment()

    fun isDrawerOpen(): Boolean

    fun openDrawer()

    fun closeDrawer()

    fun toggleDrawer()

    /**
     * A folder was chosen in the drawer; the drawer goes away.
     */
    fun collapseDrawer()
}
