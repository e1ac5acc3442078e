/*
 * Maps the link replacement rules from the parsed config into an unmodifiable list with one
 * LinksReplacementRuleImpl per input rule, in the same order. For each rule, pattern becomes the
 * source URL, replacements the parameter map and replacement the target URL, and its conditions
 * are turned into Condition objects by buildConditions.
 */
package ru.pelraro.config.dto

import java.util.Collections

import ru.pelraro.config.Configuration
import ru.pelraro.logic.markdown.Condition
import ru.pelraro.mailapp.DTOConfiguration

internal class DTOLinksReplacementRulesMapper : DTOMapper<List<DTOConfiguration.Config.LinksReplacementRule>, List<Configuration.LinksReplacementRule>> {
    override fun map(from: List<DTOConfiguration.Config.LinksReplacementRule>): List<Configuration.LinksReplacementRule> {
        // The wrapper rejects adding or removing through the returned list; an empty input gives
        // an empty unmodifiable list.
        return Collections.unmodifiableList<Configuration.LinksReplacementRule>(from.map {
            LinksReplacementRuleImpl(
                name = it.pattern,
                attrsMapping = it.replacements,
                conditions = buildConditions(it.conditions),
                url = it.replacement
            )
        })
    }

    /**
     * Passes each condition's type, key and value to the Condition constructor in that order,
     * keeping the list's order and length.
     */
    private fun buildConditions(linksReplacementRuleConditions: List<DTOConfiguration.Config.LinksReplacementRule.LinksReplacementRuleConditions>): List<Condition> {
        return linksReplacementRuleConditions.map {
            Condition(
                it.type,
                it.key,
                it.value
            )
        }
    }

    /**
     * The getters return the stored references directly, so the parameter map and condition list
     * are exposed exactly as they were passed in.
     */
    class LinksReplacementRuleImpl(
        private val name: String,
        private val attrsMapping: Map<String, String>,
        private val conditions: List<Condition>,
        private val url: String
    ) : Configuration.LinksReplacementRule {
        override fun getSourceUrl(): String {
            return name
        }

        override fun getParams(): Map<String, String> {
            return attrsMapping
        }

        override fun getConditions(): List<Condition> {
            return conditions
        }

        override fun getTargetUrl(): String {
            return url
        }
    }
}
