/*
 * Requests an auth token with the getAuthToken overload that takes options and an Activity, run as
 * a LockingCall.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

class SynchronizedAccountManagerWrapper$7 extends SynchronizedAccountManagerWrapper.LockingCall<Bundle> {
    Account account;
    Activity activity;
    String authTokenType;
    AccountManagerCallback callback;
    Handler handler;
    Bundle options;
    SynchronizedAccountManagerWrapper wrapper;

    @NonNull
    @Override
    AccountManagerFuture<Bundle> createFuture() {
        // With an Activity supplied, the authenticator can show its own prompt from it before the
        // token Bundle is returned.
        return wrapper.getAccountManager().getAuthToken(account, authTokenType, options, activity, callback, handler);
    }

    protected SynchronizedAccountManagerWrapper$7() {
        super(0, null);
    }
}
