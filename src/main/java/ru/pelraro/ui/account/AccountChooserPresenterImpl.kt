/*
 * Loads accounts through an event executor and passes the results to the view, remembering the
 * active login so that choosing the current account again does nothing. loadAccounts posts a
 * LoadAccountsEvent built with this listener. The event reports back through onAccountsLoaded,
 * which stores the active login before showing the list, or through onAccountsLoadCancelled, which
 * shows the load error. resetActiveLogin clears the stored login, so the next selection of any
 * account reaches the listener.
 */
package ru.pelraro.ui.account

import ru.pelraro.accessevent.EventExecutorFactory
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.event.LoadAccountsEvent
import ru.pelraro.ui.AccountSelectionListener
import ru.pelraro.ui.fragments.adapter.ProfileWrapper

class AccountChooserPresenterImpl(
    private val view: AccountChooserPresenter.View,
    override val dataManager: DataManager,
    private val accountSelectionListener: AccountSelectionListener,
    eventExecutorFactory: EventExecutorFactory<AccountChooserPresenterImpl>
) : LoadAccountsEvent.Listener,
    AccountChooserPresenter {

    private val eventExecutor = eventExecutorFactory.createExecutor(this)

    /**
     * Null until the first load or selection, and again after resetActiveLogin.
     */
    private var activeLogin: String? = null

    override fun loadAccounts() {
        eventExecutor.createEvent(LoadAccountsEvent::class.java) {
            LoadAccountsEvent(it)
        }
    }

    override fun onAccountsLoadCancelled() {
        view.showLoadError()
    }

    override fun onAccountsLoaded(newAccounts: List<ProfileWrapper>, newActiveLogin: String) {
        activeLogin = newActiveLogin
        view.showAccounts(newAccounts, newActiveLogin)
    }

    override fun selectAccount(mailboxProfile: MailboxProfile) {
        val newActiveAccount = mailboxProfile.login
        // Equal logins skip the listener, so tapping the already active account is ignored. After
        // a reset, even the current account is forwarded.
        if (activeLogin != newActiveAccount) {
            activeLogin = newActiveAccount
            accountSelectionListener.onAccountSelected(mailboxProfile)
        }
    }

    override fun resetActiveLogin() {
        activeLogin = null
    }
}
