/*
 * Answers "/ui/nightmode/enabled_by_user" with a BooleanVariable from isUserApproved on a
 * DarkThemeUtils built for the context. The matcher is not used.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import java.util.regex.Matcher

import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.Variable
import ru.pelraro.util.DarkThemeUtils

class DarkThemeEnabledByUserParser(context: Context) :
        RegexParserWithContext("/ui/nightmode/enabled_by_user", context) {
    override fun parseMatcher(matcher: Matcher): Variable? = BooleanVariable(
            with(DarkThemeUtils(context)) {
                isUserApproved()
            })

    companion object
}
