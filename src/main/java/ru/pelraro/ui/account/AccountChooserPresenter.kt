/*
 * Declares the account chooser's presenter contract and the view callbacks it drives: loading
 * accounts, choosing one and clearing the remembered active login.
 */
package ru.pelraro.ui.account

import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.ui.fragments.adapter.ProfileWrapper

interface AccountChooserPresenter {

    fun loadAccounts()

    /**
     * Implementations compare the profile's login.
     */
    fun selectAccount(mailboxProfile: MailboxProfile)

    fun resetActiveLogin()

    interface View {
        fun showAccounts(accounts: List<ProfileWrapper>, activeLogin: String)
        fun showLoadError()
    }
}
