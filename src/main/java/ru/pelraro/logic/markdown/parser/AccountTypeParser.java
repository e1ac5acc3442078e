/*
 * Answers the "/profile/type" path with the current account's user type, read from the account
 * manager's "account_key_user_type" token. The matcher is ignored because the pattern has no
 * groups.
 */
package ru.pelraro.logic.markdown.parser;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class AccountTypeParser extends RegexParserWithContext {

    private final AccountManagerWrapper accountManager;

    AccountTypeParser(Context context, AccountManagerWrapper accountManager) {
        super("/profile/type", context);
        this.accountManager = accountManager;
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        return resolveAccountType();
    }

    /**
     * Falls back to the string "undefined" when there is no current login or the token is null or
     * empty, so a matching path always yields a value and never null.
     */
    private Variable resolveAccountType() {
        Account account = getAccount();
        if (account != null) {
            String userType = accountManager.peekAuthToken(account, "account_key_user_type");
            if (!TextUtils.isEmpty(userType)) {
                return new StringVariable(userType);
            }
        }
        return new StringVariable("undefined");
    }
}
