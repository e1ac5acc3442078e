package ru.pelraro.ui.navigation

import ru.pelraro.ui.fragments.view.drawer.DrawerLayout

/**
 * Handles user input (interaction) on drawer-based design.
 * There are two implementations of this interface:
 * @see DefaultDrawerDelegate
 * @see StubDrawerDelegate
 */
interface DrawerDelegate {

    /**
     * @see DrawerLayout.addDrawerListener
     */
    fun addDrawerListener(drawerListener: DrawerLayout.DrawerListener)

    /**
     * @see DrawerLayout.removeDrawerListener
     */
    fun removeDrawerListener(drawerListener: DrawerLayout.DrawerListener)

    /**
     * Closes the drawer if it is open.
     * @return true if the drawer was closed
     */
    fun handleBackPress(): Boolean

    /**
     * Refreshes the folders section.
     */
    fun refreshFolders()
}
