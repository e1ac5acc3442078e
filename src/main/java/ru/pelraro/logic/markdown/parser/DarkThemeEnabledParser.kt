/*
 * Answers "/ui/nightmode/enabled" with a BooleanVariable from the static
 * DarkThemeUtils.isDarkThemeActive check. The sibling parsers build a DarkThemeUtils instance
 * instead. The matcher is ignored.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import java.util.regex.Matcher

import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.Variable
import ru.pelraro.util.DarkThemeUtils

class DarkThemeEnabledParser(context: Context) : RegexParserWithContext("/ui/nightmode/enabled", context) {
    override fun parseMatcher(matcher: Matcher): Variable? = BooleanVariable(
            DarkThemeUtils.isDarkThemeActive(context))

    companion object
}
