/*
 * An immutable pair set once by the constructor; neither part is checked, so either may be null,
 * and no toString is defined.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;

/**
 * An account of the account manager together with its stored password.
 */
public class AccountAndPassword {

    private final Account account;
    private final String password;

    public AccountAndPassword(Account account, String password) {
        this.account = account;
        this.password = password;
    }

    public Account getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
