/*
 * Runs the accounts-loading use case that the data manager creates. Each accounts state is passed
 * to the listener as a list of profiles plus the current login, and results go through a
 * LoadAccountCache.
 */
package ru.pelraro.logic.event

import ru.pelraro.accessevent.EventOwner
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.DataManagerProvider
import ru.pelraro.logic.eventcache.LoadAccountCache
import ru.pelraro.logic.usecase.LoadAccountsUseCase
import ru.pelraro.ui.fragments.adapter.ProfileWrapper
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "LoadAccountsEvent", logLevel = Level.D)
class LoadAccountsEvent<T : LoadAccountsEvent.Listener>(owner: EventOwner<T>)
    : BasePresenterUseCaseEvent<T, LoadAccountsUseCase.Listener, LoadAccountsUseCase>(owner, LoadAccountCache())
{

    companion object {
        /**
         * A fixed serial version keeps serialized events of this class readable after changes.
         */
        private const val serialVersionUID = -2097744051898145550L
    }

    override fun createUseCase(holder: AccessCallBackHolder, dataManager: DataManager): LoadAccountsUseCase {
        val useCase = dataManager.createAccountsLoadUseCase(holder)
        return useCase
    }

    override fun createListener(owner: T) = object : LoadAccountsUseCase.Listener {
        override fun onAccountsChanged(accountsState: LoadAccountsUseCase.AccountsState) {
            owner.onAccountsLoaded(accountsState.accounts, accountsState.currentLogin)
        }
    }

    /**
     * Returns true only when an owner is attached, after telling its listener the load was
     * cancelled. With no owner, nobody is notified and false is returned.
     */
    override fun onCancelled() = owner?.apply {
        listener.onAccountsLoadCancelled()
    } != null

    interface Listener : DataManagerProvider {

        fun onAccountsLoaded(accounts: List<ProfileWrapper>, currentLogin: String)

        fun onAccountsLoadCancelled()
    }
}
