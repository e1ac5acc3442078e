/*
 * Base list adapter that builds display names from the first and last name stored in
 * AccountManager user data for accounts of type "com.my.mail". Subclasses supply the usual adapter
 * methods.
 */
package ru.pelraro.ui.fragments.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAccountsAdapter extends BaseAdapter {
    private final AccountManager accountManager;

    public AbstractAccountsAdapter(Context context) {
        // The application context is used, so the manager does not hold on to the caller's
        // context.
        accountManager = AccountManager.get(context.getApplicationContext());
    }

    /**
     * Names that are null or empty are skipped before joining with a space. Both present gives
     * "first last", only the last name gives just that name, and neither gives an empty string.
     */
    protected String getUserFullName(String login) {
        Account account = new Account(login, "com.my.mail");
        String firstName = accountManager.getUserData(account, "account_key_first_name");
        String lastName = accountManager.getUserData(account, "account_key_last_name");
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(firstName)) {
            parts.add(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            parts.add(lastName);
        }
        return TextUtils.join(" ", parts);
    }
}
