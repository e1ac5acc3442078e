/*
 * Shared base for parsers that read the user's security info. It reads a JSON string stored as an
 * auth token on the current account and parses it into UserSecurity. A subclass then picks which
 * field becomes the variable. If any step fails, the result falls back to the string "undefined".
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import java.util.regex.Matcher

import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.data.cmd.server.UserSecurityCommand.UserSecurity
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable

abstract class BaseSecurityParser(context: Context, path: String, private val accountManager: AccountManagerWrapper)
    : RegexParserWithContext(path, context) {

    override fun parseMatcher(matcher: Matcher): Variable? {
        val account = account
        if (account != null) {
            with(accountManager) {
                // A null or empty token means nothing is stored. A null result from
                // UserSecurity.parse also ends in the fallback below.
                val userSecurityJson = peekAuthToken(account, "account_key_security_info")
                if (!userSecurityJson.isNullOrEmpty()) {
                    UserSecurity.parse(userSecurityJson)?.let { security ->
                        return createSecurityVariable(security)
                    }
                }
            }
        }
        return StringVariable("undefined")
    }

    /**
     * Called only after parsing succeeds, so implementations get a non-null UserSecurity and must
     * return a non-null Variable.
     */
    abstract fun createSecurityVariable(security: UserSecurity): Variable
}
