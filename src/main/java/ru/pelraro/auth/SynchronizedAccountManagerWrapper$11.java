/*
 * Opens the authenticator's property editing for an account type as a LockingCall, blocking until
 * AccountManager returns the result Bundle.
 */
package ru.pelraro.auth;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

class SynchronizedAccountManagerWrapper$11 extends SynchronizedAccountManagerWrapper.LockingCall<Bundle> {
    String accountType;
    Activity activity;
    AccountManagerCallback callback;
    Handler handler;
    SynchronizedAccountManagerWrapper wrapper;

    @NonNull
    @Override
    AccountManagerFuture<Bundle> createFuture() {
        // This call names an account type, not an account, so it reaches the authenticator as a
        // whole.
        return wrapper.getAccountManager().editProperties(accountType, activity, callback, handler);
    }

    protected SynchronizedAccountManagerWrapper$11() {
        super(0, null);
    }
}
