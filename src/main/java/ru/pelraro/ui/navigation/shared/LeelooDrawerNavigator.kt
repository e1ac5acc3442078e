/*
 * Treats the leeloo drawer as a FoldersDrawer fragment tagged folders_drawer: it is open while
 * that fragment is attached, opening adds the fragment, and closing asks it to close itself.
 */
package ru.pelraro.ui.navigation.shared

import androidx.fragment.app.FragmentActivity
import com.my.mail.R
import ru.pelraro.ui.fragments.mailbox.FoldersDrawer

/**
 * Navigator for the leeloo design, showing folders in a [FoldersDrawer] fragment.
 */
class LeelooDrawerNavigator(fragmentActivity: FragmentActivity) : BaseDrawerNavigator(fragmentActivity) {

    private val foldersDrawer: FoldersDrawer?
        get() {
            return fragmentManager?.findFragmentByTag("folders_drawer") as FoldersDrawer?
        }

    override fun closeDrawer() {
        if (isDrawerOpen()) {
            foldersDrawer?.closeDrawer()
        }
    }

    override fun isDrawerOpen(): Boolean {
        // Presence alone counts as open; the fragment is looked up again on every access.
        return foldersDrawer != null
    }

    override fun openDrawer() {
        // The guard keeps a second FoldersDrawer from being added.
        if (!isDrawerOpen()) {
            // commitAllowingStateLoss lets opening proceed after state is saved, though the
            // transaction may then be lost.
            fragmentManager?.beginTransaction()
                    ?.add(FoldersDrawer(), "folders_drawer")
                    ?.commitAllowingStateLoss()
        }
    }

    override fun getLayoutResId() = R.layout.slide_stack_leeloo
}
