/*
 * Turns a parsed expression tree into a Boolean by walking it with an ExpressionVisitor, which
 * hands each comparison to the supplied ConditionResolver.
 */
package ru.pelraro.logic.markdown.expression

class ExpressionEvaluator(private val conditionResolver: ConditionResolver) {
    interface ConditionResolver {
        fun resolveCondition(variable: String, originClause: String, secondVariable: String): Boolean
    }

    fun evaluate(rootNode: ASTNode): Boolean {
        return rootNode.accept(ExpressionVisitor(conditionResolver))
    }
}
