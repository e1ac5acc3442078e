/*
 * Token types produced by Lexer. Marker interfaces group them for the parser: BooleanExp for &&
 * and ||, ClauseExp for comparison operators and Variable for operands. Operator tokens carry
 * fixed text, while operand tokens start empty and get their text from the lexer.
 */
package ru.pelraro.logic.markdown.expression

sealed class LexerToken(var text: String) {
    class LParen : LexerToken("(")
    class RParen : LexerToken(")")

    class And : LexerToken("&&"), BooleanExp
    class Or : LexerToken("||"), BooleanExp

    class Var : LexerToken(""), Variable
    class Int : LexerToken(""), Variable
    class Str : LexerToken(""), Variable
    class Bool : LexerToken(""), Variable

    class Equal : LexerToken("=="), ClauseExp
    class Greater : LexerToken(">"), ClauseExp
    class Less : LexerToken("<"), ClauseExp
    class NotEqual : LexerToken("!="), ClauseExp
    class GreaterOrEqual : LexerToken(">="), ClauseExp
    class LessOrEqual : LexerToken("<="), ClauseExp
    class Match : LexerToken("match"), ClauseExp

    class Eof : LexerToken("")
}
