/*
 * Turns the DTO's query-parameter appending rules into Configuration.AppendingQueryParamsRule
 * objects backed by a nested data class. Each rule's separator is compiled as a regex; a rule
 * whose regex fails to compile is logged and dropped, and the remaining rules are returned as a
 * read-only list in their input order.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.util.Collections
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

@LogConfig(logLevel = Level.D, logTag = "DTOAppendingQueryParamsRulesMapper")
class DTOAppendingQueryParamsRulesMapper : DTOMapper<List<DTOConfiguration.Config.AppendingQueryParamsRule>, List<Configuration.AppendingQueryParamsRule>> {

    companion object {
        private val log = Log.getLog(DTOAppendingQueryParamsRulesMapper::class.java)
    }

    override fun map(from: List<DTOConfiguration.Config.AppendingQueryParamsRule>): List<Configuration.AppendingQueryParamsRule> {
        val rulesList = mutableListOf<Configuration.AppendingQueryParamsRule>()
        val dtoRules = from
        for (rule in dtoRules) {
            try {
                // Arguments go by position: the DTO pattern becomes getHost, the compiled
                // separator becomes getPattern, mode becomes getValue, and extra becomes
                // getParams.
                rulesList.add(AppendingQueryParamsRuleImpl(rule.pattern, rule.paramNames.toSet(),
                        Pattern.compile(rule.separator), rule.mode, rule.extra))
            } catch (exception: PatternSyntaxException) {
                log.e("Parsing regex field failed!", exception)
            }
        }
        // Wrapped read-only so callers cannot add to or remove from the parsed rules.
        return Collections.unmodifiableList(rulesList)
    }

    /**
     * Answers the rule interface straight from its constructor values; as a data class it compares
     * equal when all five fields match.
     */
    data class AppendingQueryParamsRuleImpl(private val name: String,
                                            private val requiredAttributes: Set<String>,
                                            private val pattern: Pattern,
                                            private val urlLocation: String,
                                            private val queryParams: Map<String, String>) : Configuration.AppendingQueryParamsRule {
        override fun getPattern(): Pattern = pattern
        override fun getHost(): String = name
        override fun getParamNames(): Set<String> = requiredAttributes
        override fun getValue(): String = urlLocation
        override fun getParams(): Map<String, String> = queryParams
    }
}
