/*
 * Forwards back presses, drawer listener calls and folder refreshes to a DefaultDrawerNavigator.
 * Every call goes through the navigator's drawerLayout, which stays null until its
 * addMailsFragment runs, so earlier calls do nothing.
 */
package ru.pelraro.ui.navigation

import androidx.fragment.app.FragmentActivity
import ru.pelraro.ui.fragments.mailbox.FoldersFragment
import ru.pelraro.ui.fragments.view.drawer.DrawerLayout
import ru.pelraro.ui.navigation.shared.DefaultDrawerNavigator

internal class DefaultDrawerDelegate(private val activity: FragmentActivity, private val navigator: DefaultDrawerNavigator) : DrawerDelegate {
    /**
     * Returns true only when an open drawer was just closed, so the caller knows the back press
     * was consumed.
     */
    override fun handleBackPress() = navigator.run {
        if(isDrawerOpen()) {
            closeDrawer()
            true
        } else false
    }

    override fun addDrawerListener(drawerListener: DrawerLayout.DrawerListener) {
        // Removing first stops repeated adds of one listener from stacking registrations.
        removeDrawerListener(drawerListener)
        navigator.drawerLayout?.addDrawerListener(drawerListener)
    }

    override fun removeDrawerListener(drawerListener: DrawerLayout.DrawerListener) {
        navigator.drawerLayout?.removeDrawerListener(drawerListener)
    }

    override fun refreshFolders() {
        // Looks up the folders fragment by the tag DefaultDrawerNavigator adds it under.
        if(navigator.isDrawerOpen()) {
            val foldersFragment = activity.supportFragmentManager.findFragmentByTag("navigation_drawer_folders") as FoldersFragment?
            foldersFragment?.resumeFolderSection()
        }
    }
}
