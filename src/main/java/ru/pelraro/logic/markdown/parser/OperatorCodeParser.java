/*
 * Answers "/profile/verified_phone_operator_code" with the current account's
 * "account_verified_phone_operator" token. The account manager wrapper is fetched from
 * Authenticator on each call rather than passed into the constructor.
 */
package ru.pelraro.logic.markdown.parser;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class OperatorCodeParser extends RegexParserWithContext {

    OperatorCodeParser(Context context) {
        super("/profile/verified_phone_operator_code", context);
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        return new StringVariable(getOperatorCode());
    }

    private String getOperatorCode() {
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getContext());

        String operatorCode = null;
        Account account = getAccount();
        if (account != null) {
            operatorCode = accountManager.peekAuthToken(account, "account_verified_phone_operator");
        }

        // A missing login and an absent token both become the empty string, so this parser always
        // returns a StringVariable for its path; an empty stored token passes through as empty
        // too.
        if (operatorCode == null) {
            operatorCode = "";
        }
        return operatorCode;
    }
}
