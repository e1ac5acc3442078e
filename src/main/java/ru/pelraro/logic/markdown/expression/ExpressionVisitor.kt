/*
 * Reduces an expression tree to a Boolean. && and || nodes combine their evaluated children, each
 * comparison node sends its two operand texts and its operator text to the ConditionResolver, and
 * a bare operand is judged by its own text.
 */
package ru.pelraro.logic.markdown.expression

import ru.pelraro.logic.markdown.variable.VariableFormatException

class ExpressionVisitor(private val conditionResolver: ExpressionEvaluator.ConditionResolver) : ASTNode.ASTNodeVisitor<Boolean> {
    override fun visitNonTerminal(node: NonTerminal): Boolean {
        return evaluateNonTerminal(node)
    }

    override fun visitTerminal(node: Terminal): Boolean {
        return evaluateTerminal(node)
    }

    /**
     * The literal '' gives a Str token with empty text and evaluates to false, while 'a' evaluates
     * to true.
     */
    fun evaluateTerminal(node: Terminal): Boolean = node.token.text.isNotEmpty()

    fun evaluateNonTerminal(node: NonTerminal): Boolean = when (node.token) {
        is ClauseExp -> {
            // A comparison may only join two plain operands, so (a == b) == c puts a NonTerminal
            // on the left and throws.
            if (node.left !is Terminal || node.right !is Terminal) {
                throw VariableFormatException("nodes must be terminal in clauses ${node.token}")
            }
            val leftValue = node.left.accept(ValueExtractorVisitor())
            val rightValue = node.right.accept(ValueExtractorVisitor())
            // The operator arrives as token text, so the ~ operator reaches the resolver as
            // "match".
            conditionResolver.resolveCondition(leftValue, node.token.text, rightValue)
        }
        is LexerToken.Or -> node.left.accept(this) || node.right.accept(this)
        is LexerToken.And -> node.left.accept(this) && node.right.accept(this)
        else -> throw VariableFormatException("wrong type ${node.token}")
    }

}
