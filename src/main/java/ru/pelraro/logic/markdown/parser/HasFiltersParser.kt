/*
 * Answers "/profile/has_enabled_filters" from a flag stored as an auth token on the current
 * account. It returns a BooleanVariable when the token is present and the string "undefined"
 * otherwise.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import java.util.regex.Matcher

import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable

class HasFiltersParser(context: Context,
                       private val accountManager: AccountManagerWrapper)
    : RegexParserWithContext("/profile/has_enabled_filters", context) {

    override fun parseMatcher(matcher: Matcher): Variable? {
        val account = account
        if (account != null) {
            val hasFiltersValue = accountManager.peekAuthToken(account, ACCOUNT_HAS_FILTERS)
            if (!hasFiltersValue.isNullOrEmpty()) {
                // Kotlin's toBoolean is true only for "true" in any letter case, so "TRUE" gives
                // true while "1" or "yes" give false.
                val hasFilters = hasFiltersValue.toBoolean()
                return BooleanVariable(hasFilters)
            }
        }
        return StringVariable("undefined")
    }

    companion object {
        /**
         * Token type under which the filter flag is read for the account.
         */
        private const val ACCOUNT_HAS_FILTERS = "account_has_filters"
    }
}
