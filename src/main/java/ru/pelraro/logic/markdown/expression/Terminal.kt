/*
 * Leaf node holding a single operand token; accept hands it to the visitor's visitTerminal.
 */
package ru.pelraro.logic.markdown.expression

class Terminal(val token: LexerToken) : ASTNode{
    override fun <T> accept(visitor: ASTNode.ASTNodeVisitor<T>): T {
        return visitor.visitTerminal(this)
    }

    override fun toString(): String {
        return token.text
    }

    /**
     * Two leaves are equal only when they hold equal tokens, which for LexerToken means the same
     * instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is Terminal)
                return false
            return token == other.token
        }
        return true
    }

    override fun hashCode(): Int {
        return token.hashCode()
    }
}
