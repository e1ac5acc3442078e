/*
 * Contract between the leeloo bottom app bar and its presenter: taps and swipes come in through
 * the presenter's methods, and the account, swipe availability and drawer opening go out through
 * View.
 */
package ru.pelraro.ui.presenter

/**
 * The bottom app bar of the leeloo design: it shows the current account, opens the accounts
 * drawer on a tap and switches to the neighbouring account on a swipe.
 */
interface BottomAppBarPresenter {

    fun onAccountClicked()

    /**
     * The account on the bar was swiped: to the next account, or else to the previous one. The
     * accounts go round.
     */
    fun onAccountSwiped(next: Boolean)

    interface View {
        // Login is always given; first and last names may be null.
        fun showAccount(login: String, firstName: String?, lastName: String?)

        /**
         * Whether there is another account to swipe to.
         */
        fun setAccountSwitchEnabled(enabled: Boolean)

        fun openAccountsDrawer()
    }
}
