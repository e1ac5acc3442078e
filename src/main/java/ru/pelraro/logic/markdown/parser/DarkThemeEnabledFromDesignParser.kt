/*
 * Answers "/ui/nightmode/enabled_from_design" with the prefVal of the design that DarkThemeUtils
 * reports as enabled, wrapped in a StringVariable.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import java.util.regex.Matcher

import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable
import ru.pelraro.util.DarkThemeUtils

class DarkThemeEnabledFromDesignParser(context: Context)
    : RegexParserWithContext("/ui/nightmode/enabled_from_design", context) {

    override fun parseMatcher(matcher: Matcher): Variable? = StringVariable(
            with(DarkThemeUtils(context)) {
                // This exposes prefVal, whereas DarkThemeSettingsParser exposes prefName of the
                // saved setting.
                getEnabledDesign().prefVal
            })

    companion object
}
