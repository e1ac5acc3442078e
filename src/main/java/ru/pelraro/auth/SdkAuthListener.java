/*
 * Callbacks for an SDK sign-in: it started, accounts arrived, and it finished.
 */
package ru.pelraro.auth;

import android.accounts.Account;

import java.util.List;

public interface SdkAuthListener {

    void onSdkAuthStarted();

    void onAccountsReceived(List<Account> accounts, boolean showLogin);

    void onSdkAuthFinished();
}
