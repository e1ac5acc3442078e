/*
 * Contract between the bottom app bar and its host screen: BottomAppBarView reaches the accounts
 * drawer through attachAccountsDrawer, and callers can close it or subscribe to the folders drawer
 * with a builder lambda that runs on a BottomSheetCallback.
 */
package ru.pelraro.ui

import ru.pelraro.ui.bottomdrawer.BottomDrawerDialog

/**
 * Screen (of the leeloo design) that shows the accounts and the folders in bottom drawers.
 */
interface BottomDrawerResolver {

    /**
     * Opens the drawer of accounts (once; an open one stays).
     */
    fun attachAccountsDrawer()

    fun hideAccountsDrawer()

    /**
     * Listens to the slide and state of the folders drawer while it is open.
     */
    fun addBottomSheetCallback(function: BottomDrawerDialog.BottomSheetCallback.() -> Unit)
}
