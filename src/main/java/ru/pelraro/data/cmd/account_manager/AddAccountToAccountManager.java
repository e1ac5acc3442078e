/*
 * Builds up one account registration: the constructor fixes the account and password, putExtra
 * collects name/value pairs in a map, and addAccount registers the account and then writes each
 * collected pair through setAuthTokenAndUserData. The pairs are written only when registration
 * reports success.
 */
package ru.pelraro.data.cmd.account_manager;

import android.accounts.Account;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.auth.AccountManagerWrapper;

public class AddAccountToAccountManager {

    private final AccountManagerWrapper accountManager;
    final Account account;
    final String password;
    /**
     * A later putExtra with the same name replaces the earlier value, and HashMap iteration gives
     * no fixed order for the writes.
     */
    private final Map<String, String> extras = new HashMap<>();

    public AddAccountToAccountManager(
            AccountManagerWrapper accountManager,
            Account account,
            String password
    ) {
        this.accountManager = accountManager;
        this.account = account;
        this.password = password;
    }

    public AddAccountToAccountManager putExtra(String name, String value) {
        extras.put(name, value);
        return this;
    }

    public boolean addAccount() {
        // Null is passed as the third argument, so the extras reach the account only through the
        // loop below.
        boolean result = accountManager.addAccountExplicitly(account, password, null);
        if (result) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                accountManager.setAuthTokenAndUserData(account, extra.getKey(), extra.getValue());
            }
        }
        return result;
    }
}
