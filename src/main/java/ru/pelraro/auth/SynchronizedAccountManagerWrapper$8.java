/*
 * Requests an auth token with the getAuthToken overload that takes a notifyAuthFailure flag, run
 * as a LockingCall.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

class SynchronizedAccountManagerWrapper$8 extends SynchronizedAccountManagerWrapper.LockingCall<Bundle> {
    Account account;
    String authTokenType;
    AccountManagerCallback callback;
    Handler handler;
    /**
     * When true, AccountManager may post a notification asking the user to sign in, instead of
     * handing that prompt back to the caller.
     */
    boolean notifyAuthFailure;
    SynchronizedAccountManagerWrapper wrapper;

    @NonNull
    @Override
    AccountManagerFuture<Bundle> createFuture() {
        return wrapper.getAccountManager().getAuthToken(account, authTokenType, notifyAuthFailure, callback, handler);
    }

    protected SynchronizedAccountManagerWrapper$8() {
        super(0, null);
    }
}
