/*
 * Gets an auth token with AccountManager.getAuthTokenByFeatures as a LockingCall. That call first
 * picks or adds an account of the type that has the features, then gets the token for it.
 */
package ru.pelraro.auth;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

class SynchronizedAccountManagerWrapper$12 extends SynchronizedAccountManagerWrapper.LockingCall<Bundle> {
    Bundle addAccountOptions;
    String accountType;
    Activity activity;
    String authTokenType;
    Bundle getAuthTokenOptions;
    AccountManagerCallback callback;
    Handler handler;
    String[] features;
    SynchronizedAccountManagerWrapper wrapper;

    @NonNull
    @Override
    AccountManagerFuture<Bundle> createFuture() {
        // addAccountOptions is used if an account has to be added, and getAuthTokenOptions is used
        // for the token request.
        return wrapper.getAccountManager().getAuthTokenByFeatures(accountType, authTokenType, features, activity, addAccountOptions, getAuthTokenOptions, callback, handler);
    }

    protected SynchronizedAccountManagerWrapper$12() {
        super(0, null);
    }
}
