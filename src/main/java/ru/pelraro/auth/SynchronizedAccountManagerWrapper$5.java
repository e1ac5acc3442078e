/*
 * Lists the accounts of a type that have all the given features, as a LockingCall that blocks
 * until AccountManager returns the Account array.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Handler;

import androidx.annotation.NonNull;

class SynchronizedAccountManagerWrapper$5 extends SynchronizedAccountManagerWrapper.LockingCall<Account[]> {
    String accountType;
    AccountManagerCallback callback;
    Handler handler;
    SynchronizedAccountManagerWrapper wrapper;
    String[] features;

    @NonNull
    @Override
    AccountManagerFuture<Account[]> createFuture() {
        return wrapper.getAccountManager().getAccountsByTypeAndFeatures(accountType, features, callback, handler);
    }

    protected SynchronizedAccountManagerWrapper$5() {
        super(0, null);
    }
}
