/*
 * Answers "/profile/has_any_phone" from the current account's "account_has_any_phone" token.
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

public class HasAnyPhoneParser extends RegexParserWithContext {

    private final AccountManagerWrapper accountManager;

    HasAnyPhoneParser(Context context, AccountManagerWrapper accountManager) {
        super("/profile/has_any_phone", context);
        this.accountManager = accountManager;
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        return resolveHasAnyPhone();
    }

    /**
     * The result type varies: a BooleanVariable when the token is present, otherwise the
     * StringVariable "undefined". Consumers can therefore see three distinct values.
     */
    private Variable resolveHasAnyPhone() {
        Account account = getAccount();
        if (account != null) {
            String hasAnyPhone = accountManager.peekAuthToken(account, "account_has_any_phone");
            if (!TextUtils.isEmpty(hasAnyPhone)) {
                // Boolean.parseBoolean is true only for "true", ignoring case; any other non-empty
                // text, such as "1" or "yes", yields false.
                return new BooleanVariable(Boolean.parseBoolean(hasAnyPhone));
            }
        }
        return new StringVariable("undefined");
    }

}
