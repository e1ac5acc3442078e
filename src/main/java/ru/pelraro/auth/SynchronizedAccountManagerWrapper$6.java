/*
 * Renames an account through AccountManager as a LockingCall and returns the renamed Account.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.TargetApi;
import android.os.Handler;

import androidx.annotation.NonNull;

class SynchronizedAccountManagerWrapper$6 extends SynchronizedAccountManagerWrapper.LockingCall<Account> {
    Account account;
    AccountManagerCallback callback;
    Handler handler;
    SynchronizedAccountManagerWrapper wrapper;
    String newName;

    /**
     * renameAccount exists only from API 21, which is why the method carries this target.
     */
    @TargetApi(21)
    @NonNull
    @Override
    AccountManagerFuture<Account> createFuture() {
        return wrapper.getAccountManager().renameAccount(account, newName, callback, handler);
    }

    protected SynchronizedAccountManagerWrapper$6() {
        super(0, null);
    }
}
