package ru.pelraro.ui.account

import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.ui.fragments.adapter.ProfileWrapper

interface AccountChooserPresenter {

    fun loadAccounts()

    /**
     * The parameter is named login here, but implementations receive the whole profile and compare
     * its login.
     */
    fun selectAccount(login: MailboxProfile)

    fun resetActiveLogin()

    interface View {
        fun showAccounts(accounts: List<ProfileWrapper>, activeLogin: String)
        fun showLoadError()
    }
}
