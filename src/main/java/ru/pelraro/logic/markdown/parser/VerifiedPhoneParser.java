/*
 * Answers "/profile/verified_phone" with the phone number stored in the current account's
 * "account_verified_phone_number" token.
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

public class VerifiedPhoneParser extends RegexParserWithContext {

    private final AccountManagerWrapper accountManager;

    public VerifiedPhoneParser(Context context, AccountManagerWrapper accountManager) {
        super("/profile/verified_phone", context);
        this.accountManager = accountManager;
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        String phone = getVerifiedPhoneNumber();
        // An absent or empty number yields null instead of a fallback string, so the composite
        // moves on; unless a later parser matches, an entity using this path fails to render.
        return !TextUtils.isEmpty(phone) ? new StringVariable(phone) : null;
    }

    private String getVerifiedPhoneNumber() {
        String phone = null;
        Account account = getAccount();
        if (account != null) {
            phone = accountManager.peekAuthToken(account, "account_verified_phone_number");
        }
        return phone;
    }

}
