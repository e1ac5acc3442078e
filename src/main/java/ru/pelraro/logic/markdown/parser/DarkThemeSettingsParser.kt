/*
 * Answers "/ui/nightmode/settings/state" with the saved dark theme setting as a StringVariable. It
 * exposes the setting's prefName, not the prefVal used by DarkThemeEnabledFromDesignParser.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import java.util.regex.Matcher

import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable
import ru.pelraro.util.DarkThemeUtils

class DarkThemeSettingsParser(context: Context)
    : RegexParserWithContext("/ui/nightmode/settings/state", context) {
    override fun parseMatcher(matcher: Matcher): Variable? = StringVariable(
            with(DarkThemeUtils(context)) {
                getSavedSetting().prefName
            })

    companion object
}
