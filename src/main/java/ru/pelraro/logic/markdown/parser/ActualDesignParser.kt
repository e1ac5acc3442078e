/*
 * Answers the "/ui/design/leeloo/enabled" path with a BooleanVariable saying whether the leeloo
 * design feature is enabled for this context.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import java.util.regex.Matcher

import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.Variable

class ActualDesignParser(context: Context) : RegexParserWithContext("/ui/design/leeloo/enabled", context) {

    override fun parseMatcher(matcher: Matcher): Variable? {
        // The matcher is ignored and isFeatureEnabled runs on the CommonDataManager for the
        // context, so the result is never null.
        with(CommonDataManager.from(context)) {
            return BooleanVariable(isFeatureEnabled(MailFeature.leelooDesignFeature, context))
        }
    }

    companion object
}
