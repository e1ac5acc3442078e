/*
 * Reports the sender stored in the karma state of the current account as a StringVariable for the
 * "/profile/bad_karma_sender/email" path.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import java.util.regex.Matcher

import ru.pelraro.logic.karma.KarmaManager
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable

class BadKarmaSenderEmailParser(context: Context) : RegexParserWithContext("/profile/bad_karma_sender/email", context) {

    override fun parseMatcher(matcher: Matcher): Variable? {
        val account = account
        if (account != null) {
            with(KarmaManager.from(context)) {
                // States are keyed by account name. A missing entry or a null sender gives
                // "undefined", the same text returned when there is no account, so callers cannot
                // tell these cases apart.
                return StringVariable(states[account.name]?.sender ?: "undefined")
            }
        }
        return StringVariable("undefined")
    }

    companion object
}
