/*
 * Inner expression node that joins two subtrees with an operator token, and toString shows only
 * the operator text.
 */
package ru.pelraro.logic.markdown.expression

class NonTerminal(val left: ASTNode, val right: ASTNode, val token: LexerToken) : ASTNode{
    override fun <T> accept(visitor: ASTNode.ASTNodeVisitor<T>): T {
        return visitor.visitNonTerminal(this)
    }

    override fun toString(): String {
        return token.text
    }

    /**
     * Equality is structural over both children and the token. LexerToken classes keep reference
     * equality, so tokens compare equal only when they are the same instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is NonTerminal) {
                return false
            }
            return left == other.left && right == other.right && token == other.token
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines the three parts with the multiplier 31, using the same fields as equals.
        var result = left.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + token.hashCode()
        return result
    }
}
