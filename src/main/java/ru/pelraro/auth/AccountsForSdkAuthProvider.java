/*
 * Lists the app's accounts that may be offered to an SDK login. It reads them through the shared
 * account manager wrapper on every call and keeps no list of its own.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail accounts an app logging in through the SDK may use: the app's accounts that are
 * authorized and not on their way out.
 */
public class AccountsForSdkAuthProvider {

    private final Context context;

    public AccountsForSdkAuthProvider(Context context) {
        // The application context is kept so the provider does not hold on to a short-lived caller
        // such as an activity.
        this.context = context.getApplicationContext();
    }

    public AccountManagerWrapper getAccountManager() {
        return Authenticator.getAccountManagerWrapper(context);
    }

    public List<Account> getMailAccounts() {
        AccountManagerWrapper accountManager = getAccountManager();
        List<Account> accounts = new ArrayList<>();
        for (Account account : accountManager.getAccountsByType(Authenticator.ACCOUNT_TYPE)) {
            if (!Authenticator.isAccountInvalid(accountManager, account)
                    && !"value_unauthorized".equals(accountManager.getUserData(account, "key_unauthorized"))) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    public boolean isMailAccountName(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }
        for (Account account : getMailAccounts()) {
            if (account.name.equalsIgnoreCase(accountName)) {
                return true;
            }
        }
        return false;
    }
}
