package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Handler;

import androidx.annotation.NonNull;

/**
 * Removal used by removeAccount, which runs under the write lock. The base class gets the first
 * account, used when a cancel is undone; the second account is the one removed.
 */
class SynchronizedAccountManagerWrapper$2 extends SynchronizedAccountManagerWrapper.RemoveLockingCall<Boolean> {
    final Account account;
    final AccountManagerCallback callback;
    final Handler handler;
    final SynchronizedAccountManagerWrapper wrapper;


    @NonNull
    @Override
    AccountManagerFuture<Boolean> createRemoveFuture() {
        return wrapper.getAccountManager().removeAccount(account, new CachingAccountManagerWrapper.RefreshingCacheCallbackWrapper(callback, wrapper), handler);
    }

    SynchronizedAccountManagerWrapper$2(SynchronizedAccountManagerWrapper outer, Account account, Account account2, AccountManagerCallback accountManagerCallback, Handler handler) {
        // The base constructor gets the account here, which is why the account is passed in twice.
        outer.super(account);
        this.wrapper = outer;
        this.account = account2;
        this.callback = accountManagerCallback;
        this.handler = handler;
    }
}
