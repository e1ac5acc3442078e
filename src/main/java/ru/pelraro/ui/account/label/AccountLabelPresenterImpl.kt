/*
 * Bridges the account-label view and the current-account event. When the chooser is shown, the
 * presenter asks its event executor to create a CurrentAccountObserverEvent. Because the presenter
 * is that event's listener, onAccountChanged then passes the login, user name and subtitle
 * straight on to the view.
 */
package ru.pelraro.ui.account.label

import ru.pelraro.accessevent.EventExecutor
import ru.pelraro.accessevent.EventExecutorFactory
import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.event.CurrentAccountObserverEvent

class AccountLabelPresenterImpl(
    private val view: AccountLabelPresenter.View,
    eventExecutorFactory: EventExecutorFactory<AccountLabelPresenterImpl>,
    override val dataManager: DataManager,
    override val accountManager: AccountManagerWrapper
) : CurrentAccountObserverEvent.Listener, AccountLabelPresenter {

    /**
     * The executor is built from this instance while the object is still being constructed. It is
     * bound to this presenter, so any event it creates receives this presenter as its argument.
     */
    private val eventExecutor: EventExecutor<AccountLabelPresenterImpl> = eventExecutorFactory.createExecutor(this)

    override fun onChooserShown() {
        // The lambda builds the event from the executor-supplied argument; the event class is
        // passed as the type key.
        eventExecutor.createEvent(CurrentAccountObserverEvent::class.java) {
            CurrentAccountObserverEvent(it)
        }
    }

    override fun onAccountChanged(login: String, userName: String?, subTitle: String?) {
        // Nullable name and subtitle are forwarded unchanged, so the view decides how to show
        // their absence.
        view.showAccountLabel(login, userName, subTitle)
    }
}
