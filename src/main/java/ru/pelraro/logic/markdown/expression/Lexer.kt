/*
 * Splits a condition string into LexerToken values, one per nextToken call. A single cursor, made
 * of position and current, is moved by advance in every branch. Whitespace is skipped first, and
 * Eof is returned once the cursor passes the end. Variable references, quoted strings, the words
 * true and false, and unsigned integers become operand tokens carrying their text. Other
 * recognised characters become operator or parenthesis tokens, and anything else raises
 * VariableFormatException.
 */
package ru.pelraro.logic.markdown.expression

import ru.pelraro.logic.markdown.variable.VariableFormatException

class Lexer(private val source: String) {

    /**
     * The cursor starts before index 0, so the advance(1) in init lands on the first character. An
     * empty source leaves current null, and the first token is then Eof.
     */
    private var position = -1
    private var current: Char? = null
    init {
        advance(1)
    }

    fun nextToken(): LexerToken {
        while (current != null && current!!.isWhitespace()) {
            advance(1)
        }
        if (current == null) {
            return LexerToken.Eof()
        }
        return when {
            current == '$' -> {
                // skip the leading "${"
                advance(2)
                val builder = StringBuilder()
                while (current != null && current != '}') {
                    builder.append(current!!)
                    advance(1)
                }
                // The loop stops only at '}' or at the end of input, so getting here means the
                // closing brace was never found.
                if (current != '}') {
                    throw VariableFormatException("Except '}' at pos $position")
                }
                advance(1)
                LexerToken.Var().also { it.text = builder.toString() }
            }
            current == '\'' -> {
                advance(1)
                val builder = StringBuilder()
                while (current != null && current != '\'') {
                    builder.append(current!!)
                    advance(1)
                }
                // Steps over the closing quote. If the string ran to the end, the cursor just
                // moves further past it and current stays null.
                advance(1)
                LexerToken.Str().also { it.text = builder.toString() }
            }
            current!!.isLetter() -> {
                val builder = StringBuilder()
                while (current != null && current!!.isLetter()) {
                    builder.append(current!!)
                    advance(1)
                }
                val text = builder.toString()
                // The reported position is where the word began. For "abc" at the start, position
                // ends at 3, and 3 - 3 gives 0.
                if (!listOf("true", "false").contains(text)) {
                    throw VariableFormatException("Unknown keyword $text at pos ${position - text.length}")
                }
                LexerToken.Bool().also { it.text = text }
            }
            current!!.isDigit() -> {
                var value = 0
                while (current != null && current!!.isDigit()) {
                    value *= 10
                    // Subtracting '0' gives the digit's numeric value, so "042" yields the text
                    // 42.
                    value += current!! - '0'
                    advance(1)
                }
                LexerToken.Int().also { it.text = value.toString() }
            }
            current == '>' -> {
                // One character of lookahead decides between the two-character and one-character
                // forms.
                if (peekNext() == '=') {
                    advance(2)
                    LexerToken.GreaterOrEqual()
                }
                else {
                    advance(1)
                    LexerToken.Greater()
                }
            }
            current == '<' -> {
                if (peekNext() == '=') {
                    advance(2)
                    LexerToken.LessOrEqual()
                }
                else {
                    advance(1)
                    LexerToken.Less()
                }
            }
            // A lone '=', '!', '&' or '|' matches none of these branches and falls through to the
            // exception.
            current == '=' && peekNext() == '=' -> {
                advance(2)
                LexerToken.Equal()
            }
            current == '!' && peekNext() == '=' -> {
                advance(2)
                LexerToken.NotEqual()
            }
            current == '&' && peekNext() == '&' -> {
                advance(2)
                LexerToken.And()
            }
            current == '|' && peekNext() == '|' -> {
                advance(2)
                LexerToken.Or()
            }
            current == '(' -> {
                advance(1)
                LexerToken.LParen()
            }
            current == ')' -> {
                advance(1)
                LexerToken.RParen()
            }
            current == '~' -> {
                advance(1)
                LexerToken.Match()
            }
            else -> throw VariableFormatException("Illegal character $current at pos $position")
        }
    }

    private fun advance(i: Int) {
        position += i
        // Any position past the end sets current to null, which every loop treats as end of input.
        current = if (position >= source.length) null else source[position]
    }

    /**
     * Reads the character after the cursor without moving it.
     */
    private fun peekNext(): Char = source[position + 1]
}
