/*
 * Asks AccountManager to confirm an account's credentials as a LockingCall, blocking on the
 * request and returning its Bundle.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

class SynchronizedAccountManagerWrapper$10 extends SynchronizedAccountManagerWrapper.LockingCall<Bundle> {
    Account account;
    Activity activity;
    Bundle options;
    AccountManagerCallback callback;
    Handler handler;
    SynchronizedAccountManagerWrapper wrapper;

    @NonNull
    @Override
    AccountManagerFuture<Bundle> createFuture() {
        // options goes before activity here, which is the parameter order that confirmCredentials
        // expects.
        return wrapper.getAccountManager().confirmCredentials(account, options, activity, callback, handler);
    }

    protected SynchronizedAccountManagerWrapper$10() {
        super(0, null);
    }
}
