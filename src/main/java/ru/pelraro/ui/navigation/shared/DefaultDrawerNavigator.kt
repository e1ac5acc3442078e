/*
 * Drives a left-edge ExpandedDrawerLayout for the default design. addMailsFragment must run first:
 * it finds the layout, sizes the folders frame and adds the folders and mails fragments. Until
 * then drawerLayout is null, so open, close and toggle do nothing and isDrawerOpen reports false.
 */
package ru.pelraro.ui.navigation.shared

import android.view.Gravity
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import com.my.mail.R
import ru.pelraro.ui.ExpandedDrawerLayout
import ru.pelraro.ui.fragments.mailbox.FoldersFragment

/**
 * Navigator for the default design, backed by an [ExpandedDrawerLayout].
 */
class DefaultDrawerNavigator(fragmentActivity: FragmentActivity) : BaseDrawerNavigator(fragmentActivity) {

    var drawerLayout: ExpandedDrawerLayout? = null
        private set

    override fun toggleDrawer() {
        // Unlocks before toggling so a lock mode set earlier cannot block the open or close.
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        super.toggleDrawer()
    }

    override fun closeDrawer() {
        drawerLayout?.closeDrawer(Gravity.LEFT)
    }

    override fun isDrawerOpen(): Boolean {
        return drawerLayout?.isDrawerOpen(Gravity.LEFT) ?: false
    }

    override fun addMailsFragment() {
        drawerLayout = activity.findViewById(R.id.drawer_layout)
        val foldersFrame = drawerLayout?.findViewById<RelativeLayout>(R.id.folders_fragment_frame)
        val layoutParams = foldersFrame?.layoutParams
        layoutParams?.run {
            // The folders frame width comes from ExpandedDrawerLayout.getDrawerWidth.
            width = ExpandedDrawerLayout.getDrawerWidth(activity.applicationContext)
        }
        foldersFrame?.layoutParams = layoutParams

        //add drawer
        if (fragmentManager?.findFragmentByTag("navigation_drawer_folders") == null) {
            // Added only when the tag is absent, so a fragment the manager already holds is not
            // duplicated.
            fragmentManager?.beginTransaction()
                    ?.add(R.id.folders_fragment_frame, FoldersFragment(), "navigation_drawer_folders")
                    ?.commit()

        }
        // The base call adds the mails fragment and runs executePendingTransactions, which also
        // applies the folders commit queued above.
        super.addMailsFragment()
    }

    override fun openDrawer() {
        drawerLayout?.openDrawer(Gravity.LEFT)
    }

    override fun getLayoutResId() = R.layout.slide_stack
}
