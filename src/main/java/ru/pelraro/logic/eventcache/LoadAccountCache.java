/*
 * Caches the latest accounts state reported by the account loading use case. wrapListener returns
 * a listener that routes each onAccountsChanged call through one CacheField. The original listener
 * receives the state only when it differs from the cached one. notifyListener replays the cached
 * state to any listener, and clear forgets it.
 */
package ru.pelraro.logic.eventcache;

import ru.pelraro.logic.eventcache.descriptor.AccountsStateDescriptor;
import ru.pelraro.logic.usecase.LoadAccountsUseCase;
import ru.pelraro.util.log.Log;

public class LoadAccountCache implements EventDataCache<LoadAccountsUseCase.Listener> {

    /**
     * AccountsStateDescriptor supplies the hash, equality, copy and description used to decide
     * whether a new accounts state is forwarded.
     */
    private final CacheField<LoadAccountsUseCase.AccountsState, LoadAccountsUseCase.Listener> accountsState = new CacheField<LoadAccountsUseCase.AccountsState, LoadAccountsUseCase.Listener>("accounts state", new AccountsStateDescriptor(), new Updater<LoadAccountsUseCase.AccountsState, LoadAccountsUseCase.Listener>() {
        @Override
        public void update(LoadAccountsUseCase.Listener listener, LoadAccountsUseCase.AccountsState accountsState) {
            listener.onAccountsChanged(accountsState);
        }
    });

    @Override
    public void notifyListener(Log log, LoadAccountsUseCase.Listener l) {
        notifyCached(log, l);
    }

    @Override
    public LoadAccountsUseCase.Listener wrapListener(final Log log, final LoadAccountsUseCase.Listener listener) {
        return createListener(log, listener);
    }

    public LoadAccountsUseCase.Listener createListener(final Log log, final LoadAccountsUseCase.Listener listener) {
        return new LoadAccountsUseCase.Listener() {
            @Override
            public void onAccountsChanged(LoadAccountsUseCase.AccountsState state) {
                // The listener captured at wrap time is the one notified. The state itself is
                // stored in the field shared by all wrappers from this cache.
                accountsState.updateValue(log, listener, state);
            }
        };
    }

    /**
     * Does nothing until a state has arrived through a wrapped listener since the cache was
     * created or last cleared.
     */
    public void notifyCached(Log log, LoadAccountsUseCase.Listener l) {
        accountsState.notifyCached(log, l);
    }

    @Override
    public void clear(Log log) {
        accountsState.clear(log);
    }
}
