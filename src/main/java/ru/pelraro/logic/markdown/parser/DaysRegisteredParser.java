/*
 * Answers "/profile/days_registered" with the number of days between the account's registration
 * time and now, computed by TimeUtils.daysBetween. The registration time comes from the current
 * account's "account_reg_date" token.
 */
package ru.pelraro.logic.markdown.parser;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.markdown.variable.IntegerVariable;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.utils.TimeUtils;

public class DaysRegisteredParser extends RegexParserWithContext {

    DaysRegisteredParser(Context context) {
        super("/profile/days_registered", context);
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        return new IntegerVariable((int) TimeUtils.daysBetween(getRegistrationMillis(), System.currentTimeMillis()));
    }

    /**
     * Returns 0 when there is no login or no stored date, so in that case the count is measured
     * from the epoch.
     */
    private long getRegistrationMillis() {
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getContext());

        Account account = getAccount();
        if (account != null) {
            String regData = accountManager.peekAuthToken(account, "account_reg_date");
            if (!TextUtils.isEmpty(regData)) {
                // The stored value is in seconds and is multiplied into milliseconds, so "120"
                // becomes 120000. A non-numeric token makes Long.parseLong throw
                // NumberFormatException out of parse.
                return Long.parseLong(regData) * 1000;
            }
        }
        return 0;
    }
}
