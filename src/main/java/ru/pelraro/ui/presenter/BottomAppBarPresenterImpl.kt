/*
 * Keeps the login last passed to onAccountChanged, shows it in the view and, on a swipe, hands a
 * neighbouring profile from the data manager's list to the selection listener. currentLogin is the
 * only state shared by the change callback and the swipe handler. A swipe before the first change
 * finds no match and does nothing.
 */
package ru.pelraro.ui.presenter

import ru.pelraro.accessevent.EventExecutor
import ru.pelraro.accessevent.EventExecutorFactory
import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.event.CurrentAccountObserverEvent
import ru.pelraro.ui.AccountSelectionListener

/**
 * Follows the current account and shows it on the bar. A swipe selects the neighbouring account
 * of the account list (going round), when the configuration allows several accounts and there is
 * more than one.
 */
internal class BottomAppBarPresenterImpl(
        private val accountSelectionListener: AccountSelectionListener,
        private val view: BottomAppBarPresenter.View,
        override val dataManager: CommonDataManager,
        eventExecutorFactory: EventExecutorFactory<BottomAppBarPresenterImpl>,
        @Suppress("UNUSED_PARAMETER") errorDelegate: AccessibilityErrorDelegate,
        override val accountManager: AccountManagerWrapper,
        private val configuration: Configuration
) : BottomAppBarPresenter, CurrentAccountObserverEvent.Listener {

    /**
     * Created in the property initializer, which runs before the init block below, so the executor
     * exists when the event is created there.
     */
    private val eventExecutor: EventExecutor<BottomAppBarPresenterImpl> = eventExecutorFactory.createExecutor(this)

    private var currentLogin: String? = null

    init {
        eventExecutor.createEvent(CurrentAccountObserverEvent::class.java) { owner -> CurrentAccountObserverEvent(owner) }
    }

    override fun onAccountChanged(currentLogin: String, firstName: String?, lastName: String?) {
        this.currentLogin = currentLogin
        view.showAccount(currentLogin, firstName, lastName)
        // Re-evaluated on every account change, so the switch follows the configuration and the
        // profile count at that moment.
        view.setAccountSwitchEnabled(isSwitchAvailable())
    }

    override fun onAccountClicked() {
        view.openAccountsDrawer()
    }

    override fun onAccountSwiped(next: Boolean) {
        if (!isSwitchAvailable()) {
            return
        }
        val profiles = dataManager.profiles
        // There is no match while no account has been reported or when the reported login is no
        // longer a profile, and the swipe is then ignored.
        val index = profiles.indexOfFirst { it.login == currentLogin }
        if (index == -1) {
            return
        }
        val step = if (next) 1 else -1
        // Adding size keeps the operand non-negative, since Kotlin's % keeps the dividend's sign.
        // With 3 profiles, a previous-swipe from index 0 gives (0 - 1 + 3) % 3 = 2. A next-swipe
        // from index 2 gives (2 + 1 + 3) % 3 = 0.
        val target = profiles[(index + step + profiles.size) % profiles.size]
        // This only reports the choice; currentLogin changes when the next onAccountChanged
        // arrives.
        accountSelectionListener.onAccountSelected(target)
    }

    private fun isSwitchAvailable(): Boolean {
        return configuration.isMultiAccountEnabled && dataManager.profiles.size > 1
    }
}
