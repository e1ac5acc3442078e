/*
 * Removes an account through the AccountManager removeAccount overload that takes an Activity and
 * yields a Bundle. It runs as a RemoveLockingCall, so the request runs under the write lock with a
 * 5000 ms limit.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

class SynchronizedAccountManagerWrapper$1 extends SynchronizedAccountManagerWrapper.RemoveLockingCall<Bundle> {
    Account account;
    Activity activity;
    AccountManagerCallback callback;
    Handler handler;
    SynchronizedAccountManagerWrapper wrapper;

    @NonNull
    @Override
    AccountManagerFuture<Bundle> createRemoveFuture() {
        // The Activity lets the authenticator open its own screens. The caller's callback is
        // wrapped, together with the wrapper, in a RefreshingCacheCallbackWrapper before
        // AccountManager gets it.
        return wrapper.getAccountManager().removeAccount(account, activity, new CachingAccountManagerWrapper.RefreshingCacheCallbackWrapper(callback, wrapper), handler);
    }

    protected SynchronizedAccountManagerWrapper$1(SynchronizedAccountManagerWrapper outer) {
        outer.super((Account) null);
    }
}
