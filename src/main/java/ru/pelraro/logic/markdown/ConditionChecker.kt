/*
 * Checks conditions by turning a variable reference into a Variable with the located
 * VariableParser, then letting a PlateConditionResolver visitor compare it with a value under a
 * clause. It also acts as the ExpressionEvaluator's resolver, so each comparison in a parsed
 * expression ends up in the same evaluateVariable path.
 */
package ru.pelraro.logic.markdown

import android.content.Context
import ru.pelraro.logic.markdown.expression.ExpressionEvaluator
import ru.pelraro.logic.markdown.parser.VariableParser
import ru.pelraro.logic.markdown.variable.Variable
import ru.pelraro.logic.markdown.variable.VariableFormatException
import ru.pelraro.ui.fragments.adapter.PlateConditionResolver
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "ConditionChecker", logLevel = Level.D)
class ConditionChecker(context: Context) : ExpressionEvaluator.ConditionResolver {
    companion object {
        private val log = Log.getLog(ConditionChecker::class.java)
    }

    private val variableParser: VariableParser = Locator.from(context).locate(VariableParser::class.java)

    fun matches(condition: Condition): Boolean {
        return evaluateVariable(variableParser.parse(condition.variable), condition.value, condition.clause)
    }

    /**
     * An empty iterable gives true, and checking stops at the first condition that fails.
     */
    fun matchesAll(conditions: Iterable<Condition>): Boolean =
            conditions.all {
                evaluateVariable(variableParser.parse(it.variable), it.value, it.clause)
            }

    /**
     * Only the left operand is parsed as a variable; the right one is passed on as raw text, and
     * the operator text (for example "==" or "match") is mapped to a Clause by
     * Condition.mapClause.
     */
    override fun resolveCondition(v1: String, clause: String, v2: String): Boolean {
        return evaluateVariable(variableParser.parse(v1), v2, Condition.mapClause(clause))
    }

    // An unknown variable or a value that cannot be parsed never satisfies the condition
    private fun evaluateVariable(variable: Variable?, value: String, clause: Condition.Clause): Boolean = try {
        // When the parser returns null, the safe call skips building the PlateConditionResolver,
        // and the elvis turns the null into false.
        variable?.accept(PlateConditionResolver(value, clause)) as Boolean? ?: false
    } catch (e: VariableFormatException) {
        log.e("Unable to resolve condition", e)
        false
    }
}
