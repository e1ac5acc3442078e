/*
 * Reads an operand's text from a leaf node for ExpressionVisitor's comparisons. Inner nodes have
 * no single value, so they raise IllegalStateException.
 */
package ru.pelraro.logic.markdown.expression

class ValueExtractorVisitor : ASTNode.ASTNodeVisitor<String> {
    override fun visitNonTerminal(node: NonTerminal): String {
        return extractNonTerminal(node)
    }

    override fun visitTerminal(node: Terminal): String =
            extractTerminal(node)

    fun extractNonTerminal(node: NonTerminal): String {
        throw IllegalStateException("wrong call")
    }

    fun extractTerminal(node: Terminal): String = node.token.text
}
