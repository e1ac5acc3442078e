/*
 * Asks AccountManager whether an account has every listed feature, as a LockingCall that blocks
 * until the Boolean answer arrives.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Handler;

import androidx.annotation.NonNull;

class SynchronizedAccountManagerWrapper$4 extends SynchronizedAccountManagerWrapper.LockingCall<Boolean> {
    Account account;
    AccountManagerCallback callback;
    Handler handler;
    SynchronizedAccountManagerWrapper wrapper;
    String[] features;

    @NonNull
    @Override
    AccountManagerFuture<Boolean> createFuture() {
        return wrapper.getAccountManager().hasFeatures(account, features, callback, handler);
    }

    protected SynchronizedAccountManagerWrapper$4() {
        super(0, null);
    }
}
