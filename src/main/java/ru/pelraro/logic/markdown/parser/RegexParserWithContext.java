/*
 * Adds a Context to RegexVariableParser so that subclasses can reach app services, plus a shared
 * lookup of the current account.
 */
package ru.pelraro.logic.markdown.parser;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.logic.content.impl.CommonDataManager;

public abstract class RegexParserWithContext extends RegexVariableParser {

    private final Context context;

    public RegexParserWithContext(String pattern, Context context) {
        super(pattern);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Builds an Account from CommonDataManager's current login with a fixed account type, or
     * returns null when there is no login. The callers in this package check for null and choose
     * their own fallback.
     */
    @Nullable
    protected Account getAccount() {
        String account = CommonDataManager.getInstance(getContext()).getCurrentLogin();
        return account != null ? new Account(account, "com.my.mail") : null;
    }

}
