/*
 * Lets the leeloo design fill the DrawerDelegate role with no effect; back presses are never
 * consumed.
 */
package ru.pelraro.ui.navigation

import ru.pelraro.ui.fragments.view.drawer.DrawerLayout

/**
 * NO-OP implementation of drawer delegate
 */
internal class StubDrawerDelegate : DrawerDelegate {
    override fun addDrawerListener(drawerListener: DrawerLayout.DrawerListener) {}

    override fun removeDrawerListener(drawerListener: DrawerLayout.DrawerListener) {}

    override fun handleBackPress() = false

    override fun refreshFolders() {}
}
