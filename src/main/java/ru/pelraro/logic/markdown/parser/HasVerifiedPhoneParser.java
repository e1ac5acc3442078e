/*
 * Answers "/profile/has_verified_phone" from the current account's "account_has_verified_phone"
 * token.
 */
package ru.pelraro.logic.markdown.parser;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class HasVerifiedPhoneParser extends RegexParserWithContext {

    private final AccountManagerWrapper accountManager;

    HasVerifiedPhoneParser(Context context, AccountManagerWrapper accountManager) {
        super("/profile/has_verified_phone", context);
        this.accountManager = accountManager;
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        return resolveHasVerifiedPhone();
    }

    /**
     * A missing login or a null or empty token gives the StringVariable "undefined" instead of a
     * boolean, so this path can produce either variable type.
     */
    private Variable resolveHasVerifiedPhone() {
        Account account = getAccount();
        if (account != null) {
            String hasVerifiedPhone = accountManager.peekAuthToken(account, "account_has_verified_phone");
            if (!TextUtils.isEmpty(hasVerifiedPhone)) {
                // Only the text "true", in any letter case, counts as true; for example "True"
                // gives true and "1" gives false.
                return new BooleanVariable(Boolean.parseBoolean(hasVerifiedPhone));
            }
        }
        return new StringVariable("undefined");
    }

}
