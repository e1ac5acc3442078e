package ru.pelraro.ui.navigation.shared

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.my.mail.R
import ru.pelraro.ui.fragments.mailbox.MailsFragment

/**
 * Base navigator to be extended in order to provide implementation for either leeloo or stack designs.
 * @see DefaultDrawerNavigator
 * @see LeelooDrawerNavigator
 */
abstract class BaseDrawerNavigator(val activity: FragmentActivity) : SharedDrawerNavigator {

    val fragmentManager: FragmentManager? = activity.supportFragmentManager

    /**
     * The tag check keeps a second MailsFragment from being added when this runs again, for
     * example after recreation.
     */
    override fun addMailsFragment() {
        fragmentManager?.run {
            if (findFragmentByTag("navigation_drawer_mails") == null) {
                beginTransaction()
                        .add(R.id.mail_fragment_frame, MailsFragment(), "navigation_drawer_mails")
                        .commit()
            }
            // Runs even when nothing was committed, so the folders commit queued by a subclass is
            // also applied before returning.
            executePendingTransactions()
        }
    }

    override fun toggleDrawer() {
        if (isDrawerOpen()) closeDrawer() else openDrawer()
    }

    override fun collapseDrawer() {
        closeDrawer()
    }
}
