/*
 * Expression tree nodes dispatch to a visitor, and the visitor chooses the result type T.
 */
package ru.pelraro.logic.markdown.expression

interface ASTNode {
    fun <T> accept(visitor: ASTNodeVisitor<T>): T

    interface ASTNodeVisitor<T> {
        fun visitNonTerminal(node: NonTerminal): T
        fun visitTerminal(node: Terminal): T
    }
}
