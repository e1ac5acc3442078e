/*
 * Adds a per-type cache of the filtered account arrays to BypassAccountManagerWrapper. A read
 * fills its own entry lazily and returns a clone. Each invalidation path clears the whole map
 * rather than one type: a local add or remove, the system accounts listener and refresh. The map
 * is concurrent, so reads may run on several threads; two simultaneous misses both ask the system,
 * and the later put overwrites the earlier.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Keeps the account lists per account type, since they are read far more often than they change.
 * The lists are dropped when an account is added or removed through this wrapper, when the system
 * reports a change of accounts, and on refresh.
 */
@LogConfig(logLevel = Level.D, logTag = "CachingAccountManagerWrapper")
public abstract class CachingAccountManagerWrapper extends BypassAccountManagerWrapper {

    private static final Log LOG = Log.getLog(CachingAccountManagerWrapper.class);

    /**
     * Values are the arrays the parent returns after filtering, never null, because
     * filterValidAccounts always returns an array.
     */
    private final ConcurrentMap<String, Account[]> accountsCache = new ConcurrentHashMap<>();

    public CachingAccountManagerWrapper(Context context) {
        super(context);
        // Accounts added or removed in the system settings or by the authenticator also reach the
        // cache this way.
        getAccountManager().addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {
            // A null handler makes the system call this on the main thread, and false skips the
            // call that would otherwise come at once on registration.
            @Override
            public void onAccountsUpdated(Account[] accounts) {
                clearCache();
            }
        }, null, false);
    }

    @Override
    public Account[] getAccountsByType(String accountType) {
        // A null type is never cached, because ConcurrentHashMap rejects null keys; it goes to the
        // parent every time.
        if (accountType == null) {
            return super.getAccountsByType(null);
        }
        Account[] accounts = accountsCache.get(accountType);
        if (accounts == null) {
            accounts = super.getAccountsByType(accountType);
            accountsCache.put(accountType, accounts);
        }
        // A copy, so a caller changing the array does not change the cache.
        return accounts.clone();
    }

    public void clearCache() {
        LOG.v("clear cache");
        accountsCache.clear();
    }

    @Override
    public void refresh() {
        clearCache();
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle userData) {
        boolean added = super.addAccountExplicitly(account, password, userData);
        // Cleared whether or not the add succeeded, so the next read asks the system again.
        clearCache();
        return added;
    }

    @Deprecated
    @Override
    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback, Handler handler) {
        // Cleared now and again in the callback, because a read during the asynchronous removal
        // would cache a list that still holds the account.
        clearCache();
        return super.removeAccount(account, new RefreshingCacheCallbackWrapper<>(callback, this), handler);
    }

    /**
     * Drops the wrapper's cache once the operation has finished, then passes the result on to the
     * caller's callback, if there is one.
     */
    public static class RefreshingCacheCallbackWrapper<V> implements AccountManagerCallback<V> {
        private final AccountManagerCallback<V> callback;
        private final CachingAccountManagerWrapper wrapper;

        public RefreshingCacheCallbackWrapper(AccountManagerCallback<V> callback, CachingAccountManagerWrapper wrapper) {
            this.callback = callback;
            this.wrapper = wrapper;
        }

        @Override
        public void run(AccountManagerFuture<V> future) {
            // The cache is dropped before the caller's callback runs, so that callback already
            // reads the new list.
            wrapper.clearCache();
            if (callback != null) {
                callback.run(future);
            }
        }
    }
}
