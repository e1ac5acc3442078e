/*
 * Answers "/profile/2fa_enabled" with the raw text of the two-factor token stored on the current
 * account. It falls back to "undefined" when there is no account or the token is null or empty.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context
import android.text.TextUtils

import java.util.regex.Matcher

import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable

class SecondFactorEnabledParser(context: Context, private val mAccountManager: AccountManagerWrapper)
    : RegexParserWithContext("/profile/2fa_enabled", context) {

    override fun parseMatcher(matcher: Matcher): Variable? {
        val account = account
        if (account != null) {
            val hasSecondFactor = mAccountManager.peekAuthToken(account, ACCOUNT_KEY_TWO_FACTOR_ENABLED)
            if (!TextUtils.isEmpty(hasSecondFactor)) {
                // The value stays a string and is not converted to a boolean as in
                // HasFiltersParser, so any token text reaches the caller unchanged.
                return StringVariable(hasSecondFactor)
            }
        }
        return StringVariable("undefined")
    }

    companion object {
        private const val ACCOUNT_KEY_TWO_FACTOR_ENABLED = "account_key_two_factor_enabled"
    }
}
