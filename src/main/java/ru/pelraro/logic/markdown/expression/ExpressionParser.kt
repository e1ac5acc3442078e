package ru.pelraro.logic.markdown.expression

/**
 * Recursive descent parser: "||" binds looser than the comparison operators, so "a == 1 || b == 2"
 * groups as (a == 1) || (b == 2).
 */
class ExpressionParser(private val lexer: Lexer) {
    /**
     * The first token is read eagerly, so lexer errors at the start surface in the constructor.
     */
    private var currentToken: LexerToken = lexer.nextToken()

    fun parse(): ASTNode = parseOr()

    private fun parseOr(): ASTNode {
        var node = parseAnd()
        // "&&" takes the next operand at once; "||" takes the whole rest as its right side, so
        // "&&" binds tighter than "||".
        while (currentToken is BooleanExp) {
            val token = currentToken
            consume(currentToken)
            node = NonTerminal(node, if (token is LexerToken.Or) parseOr() else parseAnd(), token)
        }
        return node
    }

    private fun parseAnd(): ASTNode {
        var node = parsePrimary()
        // Comparisons chain left-associatively; the visitor rejects a chained comparison because
        // its left side is not a Terminal.
        while (currentToken is ClauseExp) {
            val token = currentToken
            consume(currentToken)
            node = NonTerminal(node, parsePrimary(), token)
        }
        return node
    }

    /**
     * Parse stops before Eof without checking it, so trailing tokens after a complete expression
     * are ignored.
     */
    private fun parsePrimary(): ASTNode = when(currentToken) {
        is LexerToken.LParen -> {
            consume(LexerToken.LParen())
            val subNode = parseOr()
            consume(LexerToken.RParen())
            subNode
        }
        is Variable -> Terminal(currentToken).also { consume(currentToken) }
        else -> throw IllegalStateException("wrong type $currentToken")
    }

    // Checks that the current token has the expected type and moves on to the next one
    private fun consume(token: LexerToken) {
        // Only the token class is compared, so a fresh instance serves as the expected type.
        if (currentToken::class != token::class)
            throw IllegalArgumentException("wrong token ${token::class}")
        currentToken = lexer.nextToken()
    }
}
